package info.weldadex;

import com.umeng.analytics.MobclickAgent;

import info.selnorex.tools.ads.AdListener2;

/**
 * Reports ad events to analytics; note that onAdReady logs the click event name.
 */
final class ProgressAdListener implements AdListener2 {
  final GameEntry2Activity activity;

  ProgressAdListener(GameEntry2Activity activity) {
    this.activity = activity;
  }

  public final void onAdPushed() {
    MobclickAgent.onEvent(this.activity, "show_progress_ad");
  }

  public final void onAdReady() {
   MobclickAgent.onEvent(this.activity, "click_progress_ad");
  }
}
