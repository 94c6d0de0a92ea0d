/*
 * Handles a click on an app-details element: when installState is 1 it logs a launch event and
 * starts the app, otherwise it refreshes the app info and queues a download, showing a
 * network-error toast if queuing throws.
 */
package info.selnorex.appcenter;

import android.view.View;
import android.widget.Toast;

import com.com.com.sns.gdp.superbomberman4.R;

final class ApkInfoClickListener implements View.OnClickListener {

    /** Information about the application. */
	final ApkInfo apkInfo;

    /**
     * Constructor.
     * @param a Information about the application
     */
    ApkInfoClickListener(final ApkInfo a) {
        super();
        this.apkInfo = a;
    }

    /**
     * {@inheritDoc}
     * @param view The clicked element.
     */
    public void onClick(final View view) {
    	// Any installState other than 1 falls through to the download branch.
    	if(this.apkInfo.installState==1){
        	com.umeng.analytics.MobclickAgent.onEvent(this.apkInfo, "ZzcsAppLaunch", "fromAppInfo");
    		this.apkInfo.launchApp(this.apkInfo.app);
    	}
    	else{
    		this.apkInfo.refreshAppInfo();
			try {
				ZAppListActivity.downloadApp(this.apkInfo.apkId, this.apkInfo.versionCode, false);
			} catch (Exception e) {
				Toast.makeText(this.apkInfo, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
    	}
    }
}
