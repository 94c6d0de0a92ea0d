/*
 * Adapter for SuggestGameActivity's games list. Each game_list_item row shows the name, "GameType:
 * " plus the type, and an icon loaded through ImageLoader from a local file under .zzcs/suggests
 * or from suggestBaseUrl, with SuggestGameIconCallback handling an image delivered through the
 * callback.
 */
package info.weldadex;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.com.com.sns.gdp.superbomberman4.R;

import info.selnorex.appcenter.ImageLoader;
import info.selnorex.appcenter.RemoteImageView;

final class SuggestGameItemAdapter extends BaseAdapter

{
	final SuggestGameActivity activity;

	SuggestGameItemAdapter(SuggestGameActivity suggestGameActivity)
	{
		activity = suggestGameActivity;
	}

	@Override
	public int getCount() {		
		return activity.games.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.games.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View reuseView, ViewGroup parent) {
		if (reuseView == null) {
			reuseView = activity.inflater
					.inflate(R.layout.game_list_item, parent, false);
		}
		

		GameInfo gameInfo = ((GameInfo) activity.games.get(position));
		
		// For iconUrl "abc", the local path is "<root>/.zzcs/suggests/abc.png" and the remote one
		// is suggestBaseUrl + "abc.png".
		String localIconPath = AppConfig.getStorageRoot() + "/.zzcs/suggests/"
				+ gameInfo.iconUrl + ".png";

		String remoteIconUrl = activity.suggestBaseUrl + gameInfo.iconUrl
				+ ".png";

		TextView titleText = (TextView) reuseView
				.findViewById(R.id.suggest_name);

		titleText.setText(gameInfo.name);
		((TextView) reuseView.findViewById(R.id.download))
				.setText("GameType: " + gameInfo.gameType);
		
		RemoteImageView iconView = (RemoteImageView) reuseView
				.findViewById(R.id.icon);
		// Resets a recycled row to the placeholder so it does not keep the previous game's icon.
		iconView
				.setImageResource(R.drawable.applist_snap_item_default_bg);
		// The tag ties this view to its position, e.g. "pic5", and the callback finds the view by
		// it.
		String tag = "pic" + position;
		iconView.setTag(tag);
		Drawable drawable = ImageLoader.loadDrawable(localIconPath, remoteIconUrl,
				tag, new SuggestGameIconCallback(this));
		// A drawable returned right away is shown now; null leaves the placeholder for the
		// callback to replace.
		if (drawable != null)
		{
			iconView.setImageDrawable(drawable);
		}
		
		return reuseView;

	}

}
