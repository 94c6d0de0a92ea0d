package info.weldadex;

import android.content.Intent;

/**
 * Starts GameService from the activity's context field rather than from the activity itself.
 */
final class GameEntry2StartServiceRunnable implements Runnable {
  final GameEntry2Activity activity;

  GameEntry2StartServiceRunnable(GameEntry2Activity activity) {
    this.activity = activity;
  }

  public final void run() {
    Intent intent = new Intent();
    intent.setClass(this.activity.context, GameService.class);
    this.activity.context.startService(intent);
  }
}
