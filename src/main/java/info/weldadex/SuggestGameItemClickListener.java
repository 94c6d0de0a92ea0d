/*
 * Item click handler for recommended games. It logs an analytics event, then opens the clicked
 * game's package location with a view intent.
 */
package info.weldadex;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;

final class SuggestGameItemClickListener implements
AdapterView.OnItemClickListener {

final GameEntryActivity activity;

SuggestGameItemClickListener(final GameEntryActivity owner) {
  activity = owner;
}

@Override
public final void onItemClick(AdapterView parent, View v, int position, long id) {
  MobclickAgent.onEvent(activity, "MainActivitySuggestGameClick");

  GameInfo g = (GameInfo) activity.recommendedGameList.get(position);
  // A malformed or unhandled location only prints a stack trace, after the click has already been
  // logged.
  try {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(g.pkgLocation));
    activity.startActivity(intent);
  } catch (Exception ex) {
    ex.printStackTrace();
  }
}
};
