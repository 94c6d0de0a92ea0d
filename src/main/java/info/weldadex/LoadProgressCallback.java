package info.weldadex;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

final class LoadProgressCallback implements ProgressCallback {
  final GameEntryActivity activity;

  LoadProgressCallback(GameEntryActivity activity) {
    this.activity = activity;
  }

  /**
   * Callbacks may come from any thread, so UI updates are posted to the activity handler.
   */
  public final void onProgress(int progress) {
    activity.handler.post(new SetProgressRunnable(this, progress));
  }

  public final void onMessage(String message) {
    activity.handler.post(new SetMessageRunnable(this, message));
  }

  /**
   * Runs on the caller's thread without posting, unlike the two methods above.
   */
  public final void onFinished() {
    if (!activity.destroyed) {
      activity.progressDialog.dismiss();
      if (activity.showAppCenterGuide) {
		activity.guideView.setVisibility(View.VISIBLE);
		MobclickAgent.onEvent(this.activity, "showpic");
      }
    }
  }
}
