package info.weldadex;

/**
 * Posted runnable that calls enableAppCenter on the activity.
 */
final class GameEntry2EnableAppCenterRunnable implements Runnable {
  final GameEntry2Activity activity;

  GameEntry2EnableAppCenterRunnable(GameEntry2Activity activity) {
    this.activity = activity;
  }

  public final void run() {
    activity.enableAppCenter();
  }
}
