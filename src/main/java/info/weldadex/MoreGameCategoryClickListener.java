/*
 * Opens a tapped category. A "suggest" link starts a new MoreGameActivity that loads that
 * category's XML, and any other link goes to the system with ACTION_VIEW. Any exception is printed
 * and the tap is ignored.
 */
package info.weldadex;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

final class MoreGameCategoryClickListener implements AdapterView.OnItemClickListener {

	final MoreGameActivity activity;

	MoreGameCategoryClickListener(MoreGameActivity moreGameActivity) {
		activity = moreGameActivity;
	}

	@Override
	public final void onItemClick(AdapterView adapter, View view, int pos,
			long id) {
		try {
			// The index is one lower than the list position, clamped at 0: positions 0 and 1 both
			// pick entry 0, and position 4 picks entry 3.
			int i = 0;
			if (pos > 0)
				i = pos - 1;

			Uri uri = Uri
					.parse(((MoreGameEntry) activity.categories.get(i)).url);
			// getScheme() returns null for a link with no scheme, which throws here and ends in
			// the catch.
			if (uri.getScheme().equals("suggest")) {
				String category = uri.getAuthority();
				String xmlUrl = activity.suggestBaseUrl + category;
				Intent intent = new Intent(activity, MoreGameActivity.class);
				intent.putExtra("suggestgamexml", xmlUrl);
				intent.putExtra("title",
						((MoreGameEntry) activity.categories.get(i)).title);
				activity.startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
