/*
 * Forwards each message's apk id in arg1 and progress in arg2 to service.notifyProgress on the
 * handler's thread.
 */
package info.selnorex.appcenter;

import android.os.Handler;
import android.os.Message;

final class NotifyHandler extends Handler {
	final DownloadQueueService service;

	NotifyHandler(DownloadQueueService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		int apkid = msg.arg1;
		int progress = msg.arg2;
		service.notifyProgress(apkid, progress);
	}
}
