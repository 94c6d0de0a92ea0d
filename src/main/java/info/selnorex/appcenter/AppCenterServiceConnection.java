package info.selnorex.appcenter;

import android.os.IBinder;

/**
 * Connects the app center to the download service and registers its update handler.
 */
final class AppCenterServiceConnection implements android.content.ServiceConnection {

	AppCenterServiceConnection(AppCenter appcenter) {
		appCenter = appcenter;
	}

	public final void onServiceConnected(android.content.ComponentName componentname,
			IBinder ibinder) {
		// Assumes a DownloadBinder; the handler is only registered after this assignment.
		appCenter.downloadService=((DownloadBinder)ibinder).getService();
		appCenter.downloadService.registerHandler(appCenter.updateHandler);
	}

	public final void onServiceDisconnected(android.content.ComponentName componentname) {
		appCenter.downloadService = null;
	}

	final AppCenter appCenter;
}
