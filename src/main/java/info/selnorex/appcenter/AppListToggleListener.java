package info.selnorex.appcenter;

import android.view.View;

/**
 * Switches between the list and grid layouts; exactly one is visible after each click.
 */
final class AppListToggleListener implements android.view.View.OnClickListener {

	AppListToggleListener(ZAppListActivity zapplistactivity) {
		activity = zapplistactivity;
	}

	final public void onClick(View view) {
		// 0 is View.VISIBLE and 8 is View.GONE.
		if (activity.listLayout.getVisibility() == 0) {
			activity.listLayout.setVisibility(8);
			activity.gridLayout.setVisibility(0);
			return;
		} else {
			activity.listLayout.setVisibility(0);
			activity.gridLayout.setVisibility(8);
			return;
		}
	}

	final ZAppListActivity activity;
}
