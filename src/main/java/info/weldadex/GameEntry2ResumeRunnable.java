package info.weldadex;

/**
 * Posted runnable that calls loadRemoteConfig on the activity.
 */
final class GameEntry2ResumeRunnable implements Runnable {
  final GameEntry2Activity activity;

  GameEntry2ResumeRunnable(GameEntry2Activity activity) {
    this.activity = activity;
  }

  public final void run() {
    this.activity.loadRemoteConfig();
  }
}
