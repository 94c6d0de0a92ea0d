package info.weldadex;

import android.view.View;

/**
 * Button handler that shows the more-games list.
 */
final class GameEntryActionClickListener implements View.OnClickListener {
  final GameEntryActivity activity;

  GameEntryActionClickListener(GameEntryActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View v) {
    GameEntryActivity.onBottomButtonClick(activity);
  }
}
