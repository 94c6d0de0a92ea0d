package info.weldadex;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class GameEntry2ProgressHandler extends Handler {
  final GameEntry2Activity activity;

  GameEntry2ProgressHandler(GameEntry2Activity activity) {
    this.activity = activity;
  }

  public final void handleMessage(Message msg) {
    switch (msg.what) {
      case 0:
        // Elapsed time over loadDelayMs as a percentage; e.g. 1500 ms of a 3000 ms delay gives 50.
        // Values past 100 are passed on unclamped.
        int percent = (int) ((float) (System.currentTimeMillis() - activity.loadStartTime) / activity.loadDelayMs * 100.0F);
        activity.progressBar.setProgress(percent);
        // Message 0 reschedules itself every 100 ms until the bar is full and resourcesLoading is
        // false, then message 1 follows 300 ms later.
        if (percent >= 100 && !activity.resourcesLoading) {
          activity.handler.sendEmptyMessageDelayed(1, 300);
        } else {
          activity.handler.sendEmptyMessageDelayed(0, 100);
        }
        break;
      case 1:
        GameEntry2Activity.stopLoading(activity);
        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.statusText.setText("TOUCH THE SCREEN TO CONTINUE");
        activity.enableAppCenter();
        break;
      default:
        break;
    }
  }
}
