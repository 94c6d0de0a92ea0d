/*
 * Click listener that swaps the activity between its list and grid layouts, hiding one with GONE
 * while showing the other.
 */
package info.selnorex.appcenter;

import android.view.View;

final class AppListToggleListener implements android.view.View.OnClickListener {

	AppListToggleListener(ZAppListActivity zapplistactivity) {
		activity = zapplistactivity;
	}

	final public void onClick(View view) {
		// Only VISIBLE counts as list mode; INVISIBLE or GONE switches back to the list.
		if (activity.listLayout.getVisibility() == View.VISIBLE) {
			activity.listLayout.setVisibility(View.GONE);
			activity.gridLayout.setVisibility(View.VISIBLE);
			return;
		} else {
			activity.listLayout.setVisibility(View.VISIBLE);
			activity.gridLayout.setVisibility(View.GONE);
			return;
		}
	}

	final ZAppListActivity activity;
}
