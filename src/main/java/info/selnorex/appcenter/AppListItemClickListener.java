/*
 * Opens the ApkInfo screen for the tapped app. It copies the AppEntry's fields into Intent extras,
 * adds the stored extra description, and starts the screen for a result with request code 30.
 */
package info.selnorex.appcenter;

import android.content.Intent;
import android.view.View;

import com.com.com.sns.gdp.superbomberman4.R;

final class AppListItemClickListener implements android.widget.AdapterView.OnItemClickListener {

	AppListItemClickListener(final info.selnorex.appcenter.ZAppListActivity zapplistactivity) {
		activity = zapplistactivity;
	}

	final public void onItemClick(android.widget.AdapterView adapterview, View view, 
			int i, long l) {
		// Assumes the adapter shows activity.items in the same order, so position i is the tapped
		// entry.
		AppEntry app = (AppEntry)activity.items.get(i);
		Intent intent = new Intent(ZAppListActivity.appContext, info.selnorex.appcenter.ApkInfo.class);
		intent.putExtra("name", app.name);
		intent.putExtra("icon", app.iconUrl);
		intent.putExtra("apk_id", app.appId);
		String about=ZAppListActivity.appDatabase.getExtraDescription(app.appId);
		intent.putExtra("rat", app.rating);
		intent.putExtra("pkgtype", app.packageType);
		intent.putExtra("ctgtype", app.categoryType);
		intent.putExtra("status", app.status);
		intent.putExtra("vercode", app.versionCode);
		// Without a stored description the fallback text is used, so "about" is always set; in
		// that case it is a CharSequence from getText rather than a String.
		if(about!=null){
			intent.putExtra("about", about);
		}
		else{
			intent.putExtra("about", activity.getText(R.string.app_pop_up_no_info));
		}
		activity.startActivityForResult(intent, 30);
	}

	final ZAppListActivity activity;
}
