package info.weldadex;

/**
 * Runs applyConfig on whatever thread posts this runnable.
 */
final class GameEntry2InitRunnable implements Runnable {
  final GameEntry2Activity activity;

  GameEntry2InitRunnable(GameEntry2Activity activity) {
    this.activity = activity;
  }

  public final void run() {
    this.activity.applyConfig();
  }
}
