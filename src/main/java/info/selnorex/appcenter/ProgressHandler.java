/*
 * Stores a download's progress from arg2 as a string under intProgress in its service.downloads
 * entry, keyed by the apk id in arg1, then calls updateProgress. That entry must exist.
 */
package info.selnorex.appcenter;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

final class ProgressHandler extends Handler {
	final DownloadQueueService service;

	ProgressHandler(DownloadQueueService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		int apkId = msg.arg1;
		int progress = msg.arg2;
		((HashMap) service.downloads.get(apkId)).put("intProgress", Integer.toString(progress));
		service.updateProgress(apkId, progress);
	}
}
