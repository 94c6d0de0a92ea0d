package info.selnorex.appcenter;

import android.os.Handler;
import android.os.Message;

final class FailureHandler extends Handler {
	final DownloadQueueService service;

	FailureHandler(DownloadQueueService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.arg1 == 1) {
			final int apkId = msg.arg2;
			final String fileName = (String) msg.obj;
			service.deleteFile(apkId, fileName);
			service.downloads.remove(Integer.valueOf(apkId));
		}
	}
}
