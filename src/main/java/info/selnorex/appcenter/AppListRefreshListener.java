/*
 * Click listener that asks the ZAppListActivity it holds to refresh its app list, whichever view
 * was clicked.
 */
package info.selnorex.appcenter;

import android.view.View;

final class AppListRefreshListener implements android.view.View.OnClickListener {

	AppListRefreshListener(final ZAppListActivity zAppListActivity) {
		activity = zAppListActivity;
	}

	final public void onClick(View view) {
		activity.refreshList();
	}

	final ZAppListActivity activity;
}
