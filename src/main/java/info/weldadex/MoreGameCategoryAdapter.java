/*
 * List adapter with one row per entry in the activity's categories list; each row is a
 * moregame_category view whose header shows the entry's title.
 */
package info.weldadex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.com.com.sns.gdp.superbomberman4.R;

final class MoreGameCategoryAdapter extends BaseAdapter {
	final MoreGameActivity activity;

	MoreGameCategoryAdapter(MoreGameActivity moreGameActivity) {

		activity = moreGameActivity;
	}

	@Override
	public int getCount() {
		return activity.categories.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of the entry, so code that needs the entry reads
		// activity.categories directly, as the click listener does.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View reuseView, ViewGroup parent) {
		// Inflates only when the list supplies no recycled row; a reused row just has its header
		// text replaced.
		if (reuseView == null) {
			reuseView = activity.inflater.inflate(R.layout.moregame_category,
					parent, false);
		}
		TextView textView = (TextView) reuseView.findViewById(R.id.header);
		textView.setText(((MoreGameEntry) activity.categories.get(position)).title);

		return reuseView;
	}
}
