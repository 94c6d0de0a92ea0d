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
		// arg1 0 is an MD5 failure, whose file is bad; 1 is a network error, whose partial file
		// stays for the resume.
		final int apkId = msg.arg2;
		if (msg.arg1 == 0) {
			final String fileName = (String) msg.obj;
			service.deleteFile(apkId, fileName);
		}
		// The entry is removed for both failure kinds, and the error handler gets the kind in arg1
		// and the id in arg2.
		service.downloads.remove(Integer.valueOf(apkId));
		service.errorHandler.sendMessage(Message.obtain(null, 0, msg.arg1, apkId));
	}
}
