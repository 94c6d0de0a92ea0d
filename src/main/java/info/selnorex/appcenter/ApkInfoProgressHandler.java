/*
 * Handler that turns download progress messages into changes to the ApkInfo progress bar. Codes
 * 201 and 105 set the value from arg1 and show the bar, 106 hides it, and 202 hides it and then
 * calls finishDownload. Any other code is ignored.
 */
package info.selnorex.appcenter;

import android.view.View;

final class ApkInfoProgressHandler extends android.os.Handler {

	ApkInfoProgressHandler(final info.selnorex.appcenter.ApkInfo apkInfo) {
		super();
		this.apkInfo = apkInfo;
	}

	final public void handleMessage(android.os.Message message) {
		switch (message.what) {
		case 201:
			apkInfo.downloadProgress.setProgress(message.arg1);
			apkInfo.downloadProgress.setVisibility(View.VISIBLE);
			break;
		case 105:
			apkInfo.downloadProgress.setProgress(message.arg1);
			apkInfo.downloadProgress.setVisibility(View.VISIBLE);
			break;
		case 106:
			apkInfo.downloadProgress.setVisibility(View.INVISIBLE);
			break;
		case 202:
			apkInfo.downloadProgress.setVisibility(View.INVISIBLE);
			apkInfo.finishDownload();
			break;

		}
	}

	final info.selnorex.appcenter.ApkInfo apkInfo;
}
