/*
 * Adapter that fills list or grid rows from a Vector of AppEntry objects, binding each row's app
 * id tag, name, star rating and icon. Icons load through ImageLoader. A cached drawable is set at
 * once; otherwise AppListIconCallback later finds the row in listView by a tag made unique for
 * this bind and sets the icon there. Rows are reused, so every shown field is reset on each bind.
 */
package info.selnorex.appcenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.com.com.sns.gdp.superbomberman4.R;

import java.util.Vector;

public final class AppListAdapter extends BaseAdapter implements Filterable {

	public AppListAdapter(Context context,
			Vector vector, View view) {
		items = vector;
		itemLayout = R.layout.applist_snap_item;
		listView = view;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final int getCount() {
		return items.size();
	}

	public final Filter getFilter() {
		return null;
	}

	public final Object getItem(int i) {
		return items.get(i);
	}

	public final long getItemId(int i) {
		return (long) i;
	}

	public final View getView(int i, View view, ViewGroup viewgroup) {
		// Inflates only when no recycled row is given; attachToRoot is false because the
		// AdapterView adds the returned row itself.
		if (view == null) {
			view = inflater.inflate(itemLayout, viewgroup, false);
		}
		((LinearLayout) view.findViewById(R.id.app_hashid))
				.setTag(((AppEntry) items.get(i)).appId);
		String name = ((AppEntry) items.get(i)).name;
		((TextView) view.findViewById(R.id.app_name)).setText(name);
		RatingBar ratingbar = (RatingBar) view.findViewById(R.id.stars);
		float rat = ((AppEntry) items.get(i)).rating;
		// A rating of zero hides the stars; any other rating shows them again on a reused row.
		if (rat == 0.0f) {
			ratingbar.setVisibility(View.INVISIBLE);
		} else {
			ratingbar.setVisibility(View.VISIBLE);
			ratingbar.setRating(rat);
		}

		RemoteImageView app_icon = (RemoteImageView) view
				.findViewById(R.id.app_icon);
		// Clears the old icon first, so a reused row does not show another app's icon while this
		// one loads.
		app_icon.setImageDrawable(null);
		// Each app gets its own folder under AppDirs.baseDir, created if needed, and its icon is
		// cached there as icon.png.
		String targetDir = AppDirs.baseDir + ((AppEntry) items.get(i)).appId;
		info.weldadex.AppConfig.ensureDir(targetDir);
		String iconFile = targetDir + "/icon.png";
		// The time suffix makes the tag differ on each bind, so a late callback from an earlier
		// bind of this row finds no view with its old tag and does nothing.
		String tag = iconFile + System.currentTimeMillis();
		app_icon.setTag(tag);
		Drawable imageFromCache = ImageLoader.loadDrawable(iconFile,
				((AppEntry) items.get(i)).iconUrl, tag, new AppListIconCallback(this));
		// A null return means the icon is not cached yet; the callback will set it when the load
		// finishes.
		if (imageFromCache != null) {
			app_icon.setImageDrawable(imageFromCache);
		}

		return view;
	}

	private Vector items = null;
	private int itemLayout;
	private LayoutInflater inflater;
	View listView;
}
