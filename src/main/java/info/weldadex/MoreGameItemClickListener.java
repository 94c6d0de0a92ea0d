/*
 * Opens the tapped game's pkgLocation with ACTION_VIEW. The list position indexes activity.games
 * directly, with none of the shift the category list uses.
 */
package info.weldadex;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

final class MoreGameItemClickListener implements
		AdapterView.OnItemClickListener {
	
	final MoreGameActivity activity;

	MoreGameItemClickListener(MoreGameActivity moreGameActivity) {
		activity = moreGameActivity;
	}

	@Override
	public final void onItemClick(AdapterView adapter, View view, int pos,
			long id) {
		GameInfo gameInfo = (GameInfo) activity.games.get(pos);
		// Failures such as a null link or no activity to handle it are printed, and the tap is
		// ignored.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(gameInfo.pkgLocation));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
