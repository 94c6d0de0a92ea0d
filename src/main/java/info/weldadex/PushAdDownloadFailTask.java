/*
 * Runnable that PushAdDownloadTask posts through activity.handler when the download throws, so the
 * failure toast is raised from that handler's thread rather than the download thread; it shows
 * push_download_fail for a long duration.
 */
package info.weldadex;

import android.widget.Toast;

import com.com.com.sns.gdp.superbomberman4.R;

final class PushAdDownloadFailTask implements Runnable{
	
	final PushAdDownloadTask task;

	PushAdDownloadFailTask(PushAdDownloadTask pushAdDownloadTask){

		task = pushAdDownloadTask;
	}

	@Override
	public final void run() {
		Toast.makeText(
				task.activity,
				task.activity.context.getString(R.string.push_download_fail),
				Toast.LENGTH_LONG).show();
	}

}
