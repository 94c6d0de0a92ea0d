/*
 * View click handler that runs GameEntryActivity.onBottomButtonClick for the stored activity,
 * without the guide's ready check.
 */
package info.weldadex;

import android.view.View;

final class StartAppCenterClickListener implements
View.OnClickListener {

  final GameEntryActivity activity;
  StartAppCenterClickListener(final GameEntryActivity owner) {
  this.activity = owner;
}

@Override
public final void onClick(View v) {
    GameEntryActivity.onBottomButtonClick(activity);
}
};
