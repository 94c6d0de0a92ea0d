/*
 * Takes percent strings such as "40%" from PushAdDownloadTask as message what 0 and passes them to
 * the activity's showDownloadProgress on this handler's thread; other messages are ignored.
 */
package info.weldadex;

import android.os.Handler;
import android.os.Message;

final class PushAdProgressHandler extends Handler{
	
	final PushAdDownloadTask task;

	PushAdProgressHandler(PushAdDownloadTask pushAdDownloadTask){
		task = pushAdDownloadTask;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 0:			
			
			String message = (String) msg.obj;
			 task.activity.showDownloadProgress(message);
			
			break;			
		}
	}

}
