package info.selnorex.appcenter;

/**
 * Downloads the package of the app shown by the listener's apk info screen.
 */
final class ApkDownloadThread extends Thread {

	ApkDownloadThread(InstallClickListener installClickListener) {
		listener = installClickListener;
	}

	public final void run() {
		try {
			ZAppListActivity.downloadApp(listener.apkInfo.apkId, listener.apkInfo.versionCode, false);
		} catch (Exception e) {
		}
	}

	final InstallClickListener listener;
}
