package info.weldadex;

import android.view.MotionEvent;
import android.view.View;

final class GuideTouchListener implements
View.OnTouchListener {

  final GameEntryActivity activity;
  GuideTouchListener(final GameEntryActivity owner) {
  this.activity = owner;
}

@Override
public final boolean onTouch(View v, MotionEvent event) {
  // 60 scaled by dpiBase/240, e.g. dpiBase 160 gives 40.
  final int bottomMargin = (int) (60f * AppConfig.dpiBase / 240f);
  // a release near the bottom of the guide marks it as read
  if (event.getAction() == MotionEvent.ACTION_UP) {
    if (event.getY() > (activity.guideView.getHeight() - bottomMargin)) {
      activity.ready = true;
    }
  }
  // Not consuming the touch lets the click listener still fire.
  return false;
}
};
