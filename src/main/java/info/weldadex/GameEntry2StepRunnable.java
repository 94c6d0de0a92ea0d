package info.weldadex;

/**
 * Posted runnable that advances the activity by one step.
 */
final class GameEntry2StepRunnable implements Runnable {
  final GameEntry2Activity activity;

  GameEntry2StepRunnable(GameEntry2Activity activity) {
    this.activity = activity;
  }

  public final void run() {
    activity.enableAppCenter();
  }
}
