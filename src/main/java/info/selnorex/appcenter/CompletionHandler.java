/*
 * Runs after a finished download. It takes the entry out of service.downloads and cancels the
 * notification whose id is the apk id. It then either installs a game through the reflective
 * engine call, when obj carries the package path, or applies the engine update for the index in
 * arg1. A short toast reports the outcome.
 */
package info.selnorex.appcenter;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import info.selnorex.engineinterface.GameEngineUtil;

import java.util.HashMap;

final class CompletionHandler extends Handler {
	final DownloadQueueService service;

	CompletionHandler(DownloadQueueService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		int index = msg.arg1;
		final int apkId = msg.arg2;
		// The entry is removed before either branch runs, so the download leaves the queue whether
		// install or update succeeds.
		final HashMap download = (HashMap) service.downloads.remove(Integer.valueOf(apkId));
		service.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		service.notificationManager.cancel(apkId);
		if (msg.obj != null) {
			/*
			 * a game sends its package path: install it and mark it active
			 */
			final String appId = (String) download.get("apkId");
			boolean installed = false;
			try {
				// Success needs both the engine install call returning true and markAppActive
				// returning true; any exception leaves installed false.
				installed = (Boolean) GameEngineUtil.mInstallGame.invoke(GameEngineUtil.mGameEngine, msg.obj,
						Integer.parseInt((String) download.get("pkgType")), appId) && AppDataStore.markAppActive(appId);
			} catch (Exception e) {
			}
			Toast.makeText(service, installed ? "Install game successfully, now you can play."
					: "Install game error, please try again.", Toast.LENGTH_SHORT).show();
		} else if (!DownloadQueueService.updateEngine(index)) {
			/*
			 * engine update failed
			 */
			Toast.makeText(service, "Download engine error, please check your network and try again.",
					Toast.LENGTH_SHORT).show();
		} else {
			/*
			 * engine updated
			 */
			Toast.makeText(service, "Update engine successfully, now you can play.",
					Toast.LENGTH_SHORT).show();
		}
	}
}
