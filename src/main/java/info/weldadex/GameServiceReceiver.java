/*
 * Broadcast receiver that handles three actions and ignores all others. After boot, and when
 * connectivity changes and a network is available, it sets a one-shot alarm due immediately that
 * broadcasts the backup-service action to AlarmReceiver. A view intent whose push-click flag is
 * set is reported as an analytics event carrying the push content.
 */
package info.weldadex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;

import com.umeng.analytics.MobclickAgent;

public class GameServiceReceiver extends BroadcastReceiver {

    /**
     * Returns true only when an active network exists and reports itself available. A null active
     * network or any exception during the lookup yields false.
     */
    static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
               if (info.isAvailable())
                 { return true;
                 }
              }
        }
        catch(Exception e) {
            //ignore
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {

            //boot completed, schedule the backup service alarm
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.setAction("info.selnorex.runbackupservice");
            // Request code 0 and flags 0 reuse one PendingIntent for equal intents, and alarm.set
            // replaces an earlier alarm for it, so repeated broadcasts leave a single pending
            // alarm.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
            long now = SystemClock.elapsedRealtime();

            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME with the current elapsed time makes the alarm due at once, and it
            // does not wake a sleeping device.
            alarm.set(AlarmManager.ELAPSED_REALTIME, now, pIntent);
            return;
        }

        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            boolean available = isNetworkAvailable(context);
            // Losing the network schedules nothing.
            if ( ! available ) {
                return;
            }

            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.setAction("info.selnorex.runbackupservice");
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
            long now = SystemClock.elapsedRealtime();
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.set(AlarmManager.ELAPSED_REALTIME, now, pIntent);
            return;
        }

        if (action.equals("android.intent.action.VIEW")) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            // The flag defaults to false, so a view intent without it is not counted.
            boolean pushclickevent = extras.getBoolean("happybaypushonclick", false);
            String pushcontent = extras.getString("happybaypushcontent");
            if (pushclickevent) {
                MobclickAgent.onEvent(context, "pushonclickevent", pushcontent);
            }
        }
    }
}
