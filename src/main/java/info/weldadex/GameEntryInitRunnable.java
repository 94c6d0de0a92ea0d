package info.weldadex;

/**
 * Posted runnable that calls applyRemoteConfig on the activity.
 */
final class GameEntryInitRunnable implements Runnable {
  final GameEntryActivity activity;

  GameEntryInitRunnable(GameEntryActivity activity) {
    this.activity = activity;
  }

  public final void run() {
    activity.applyRemoteConfig();
  }
}
