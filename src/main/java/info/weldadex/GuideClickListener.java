/*
 * Click handler for the guide overlay. It hides the overlay, and if the guide was marked ready or
 * the remote switch "forceEnterAppCenterAfterShowGuideView" is "on", it runs the bottom-button
 * action and clears the ready flag.
 */
package info.weldadex;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

final class GuideClickListener implements
View.OnClickListener {

  final GameEntryActivity activity;
  GuideClickListener(final GameEntryActivity owner) {
  this.activity = owner;
}

@Override
public final void onClick(View v) {
  activity.guideView.setVisibility(View.GONE);

  String forceEnter = "off";
  try {
  forceEnter = MobclickAgent.getConfigParams(activity, "forceEnterAppCenterAfterShowGuideView");
  } catch (Exception ex) {
  }

  if (activity.ready || ((forceEnter != null) && forceEnter.equals("on"))) {
      GameEntryActivity.onBottomButtonClick(activity);

    activity.ready = false;
  }
}
};
