/*
 * Click listener that finishes the ZAppListActivity it was built with, closing that screen
 * whichever view was clicked.
 */
package info.selnorex.appcenter;

import android.view.View;

final class AppListCloseListener implements android.view.View.OnClickListener {

	AppListCloseListener(final ZAppListActivity zAppListActivity) {
		activity = zAppListActivity;
	}

	public final void onClick(View view) {
		activity.finish();
	}

	final ZAppListActivity activity;
}
