package info.weldadex;

final class AutoLaunchListener implements LoadCompleteListener {
  final GameEntry2Activity activity;

  AutoLaunchListener(GameEntry2Activity activity) {
    this.activity = activity;
  }

  public final void onTaskComplete() {
    // Skipped once the activity is destroyed, because the task can finish after teardown.
    if ((!activity.destroyed) && (activity.gameType == 5) && (AppConfig.autoUpdateEnabled)) {
      GameEntry2Activity.launchGame(activity);
    }
  }
}
