package info.weldadex;

import android.view.View;

/**
 * Starts the game and then refreshes the bottom button to match.
 */
final class GameEntryButtonClickListener implements View.OnClickListener {
  final GameEntryActivity activity;

  GameEntryButtonClickListener(GameEntryActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View v) {
    GameEntryActivity.launchGame(activity);
    activity.updateBottomButton();
  }
}
