/*
 * Download button handler. When no download is running, it logs two analytics events and then
 * either installs an APK already downloaded, starts a download for an APK link, or opens any other
 * link in an outside app. Any exception just finishes the activity. While a download runs, a tap
 * opens the cancel dialog instead.
 */
package info.weldadex;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

final class PushAdDownloadClickListener implements View.OnClickListener {

	final PushAdActivity activity;

	PushAdDownloadClickListener(PushAdActivity pushAdActivity) {
		activity = pushAdActivity;
	}

	@Override
	public final void onClick(View view) {
		if (!activity.downloading) {
			try {
				MobclickAgent.onEvent(activity,
						"push_pkg_realdownload", activity.getPackageName()+"_"+activity.apkUrl);
				MobclickAgent.onEvent(activity,
						"push_url_realdownload", activity.apkUrl);
				if (activity.isApkDownloaded()) {	
					activity.installTmpApk();
					activity.finish();
				} else if (activity.isApkUrl()) {
					activity.startDownload();
				}else{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(activity.apkUrl));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
				             Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					activity.startActivity(intent);
					activity.finish();
				}
			} catch (Exception e) {
				activity.finish();
			}
		} else {
			activity.showCancelDialog();
		}
	}

}
