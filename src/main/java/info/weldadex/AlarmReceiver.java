package info.weldadex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the alarm that GameService and GameServiceReceiver set, and starts the service again. */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("info.selnorex.runbackupservice".equals(intent.getAction())) {
			context.startService(new Intent(context, GameService.class));
		}
	}
}
