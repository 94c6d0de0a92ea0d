package info.weldadex;

final class InterstitialAdListener implements LoadCompleteListener {
  final GameEntry2Activity activity;

  InterstitialAdListener(GameEntry2Activity activity) {
    this.activity = activity;
  }

  public final void onTaskComplete() {
    // Skipped once the activity is destroyed, because the task can finish after teardown.
    if ((!activity.destroyed) && (activity.gameType == 5) && (AppConfig.autoUpdateEnabled)) {
      GameEntry2Activity.launchGame(activity);
    }
  }
}
