/*
 * Supplies list rows for the activity's recommended games, reading straight from the activity's
 * list so count and items always follow it. Each row shows the name, the game type and a fixed
 * five-star rating, plus an icon that starts as a placeholder. The icon is requested from the
 * image loader with a local cache path and a remote address. A tag on the view lets
 * SuggestIconCallback find the row again when the image arrives.
 */
package info.weldadex;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.com.com.sns.gdp.superbomberman4.R;

import info.selnorex.appcenter.ImageLoader;
import info.selnorex.appcenter.RemoteImageView;

import java.io.File;
import java.io.IOException;

final class GameEntryAdapter extends BaseAdapter {

  final GameEntryActivity activity;

  @Override
  public int getCount() {
    return this.activity.recommendedGameList.size();
  }

  @Override
  public Object getItem(int i) {
    return this.activity.recommendedGameList.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View gameItemView;

    // A recycled row is reused when the list offers one, and a new row is inflated only otherwise.
    if (convertView == null) {
      gameItemView = activity.layoutInflater.inflate(
          R.layout.suggest_game, parent, false);
    } else {
      gameItemView = convertView;
    }

    GameInfo info = (GameInfo) this.activity.recommendedGameList.get(position);
    String localDir = AppConfig.getStorageRoot() + "/.zzcs/suggests/";
    String localPath = localDir + info.iconUrl + ".png";
    String remotePath = this.activity.suggestBaseUrl + info.iconUrl + ".png";

    TextView nameView = ((TextView) gameItemView
        .findViewById(R.id.suggest_name));
    nameView.setText(info.name);

    TextView downloadView = ((TextView) gameItemView
        .findViewById(R.id.download));
    downloadView.setText("GameType: " + info.gameType);

    RatingBar bar = ((RatingBar) gameItemView.findViewById(R.id.game_rating));
    bar.setRating(5);

    RemoteImageView iconView = (RemoteImageView) gameItemView
        .findViewById(R.id.icon);
    iconView.setImageResource(R.drawable.applist_snap_item_default_bg);

    // the tag lets the load callback find this view again
    String nowTag = "pic" + position;
    iconView.setTag(nowTag);

    Drawable icon = null;
    // The icon name is joined into a file path, so the load happens only when that path resolves
    // inside the suggests folder. A name like "../x" resolves outside the folder and leaves the
    // placeholder.
    if (isInsideFolder(localDir, localPath)) {
      icon = ImageLoader.loadDrawable(localPath, remotePath, nowTag,
          new SuggestIconCallback(this));
    }
    // A drawable returned at once is shown now, while null leaves the placeholder in place.
    if (icon != null) {
      iconView.setImageDrawable(icon);
    }

    return gameItemView;
  }

  private static boolean isInsideFolder(String dir, String path) {
    try {
      String base = new File(dir).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      // The trailing separator stops "/a/suggests2" from counting as inside "/a/suggests". An
      // IOException counts as outside.
      return target.startsWith(base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  GameEntryAdapter(final GameEntryActivity owner) {
    activity = owner;
  }

};
