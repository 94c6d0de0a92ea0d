package info.weldadex;

import android.view.View;

final class GameEntry2ClickListener implements View.OnClickListener {
  final GameEntry2Activity activity;

  GameEntry2ClickListener(GameEntry2Activity activity) {
    this.activity = activity;
  }

  public final void onClick(View v) {
    // Ignored while loading or resource work is in progress; for game type 5 with auto update on,
    // AutoLaunchListener starts the game instead.
    if ((!activity.loading && (!activity.resourcesLoading)) && (activity.gameType != 5 || !AppConfig.autoUpdateEnabled)) {
      GameEntry2Activity.launchGame(activity);
    }
  }
}
