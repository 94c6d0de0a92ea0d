package info.selnorex.appcenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import info.weldadex.AppConfig;

import java.util.Vector;

/**
 * Grid twin of AppListAdapter: one cell per app, its icon above its name.
 */
public final class AppGridAdapter extends BaseAdapter implements ImageCallback {

	public AppGridAdapter(Context context, Vector vector) {
		this.context = context;
		items = vector;
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int i) {
		return items.get(i);
	}

	public final long getItemId(int i) {
		return (long) i;
	}

	public final View getView(int i, View view, ViewGroup viewgroup) {
		grid = viewgroup;
		TextView cell = view == null ? new TextView(context) : (TextView) view;
		AppEntry app = (AppEntry) items.get(i);
		cell.setText(app.name);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		String targetDir = AppDirs.baseDir + app.appId;
		AppConfig.ensureDir(targetDir);
		String iconFile = targetDir + "/icon.png";
		// As in AppListAdapter, the time suffix lets a late icon find only the cell still bound.
		String tag = iconFile + System.currentTimeMillis();
		cell.setTag(tag);
		cell.setCompoundDrawablesWithIntrinsicBounds(null,
				ImageLoader.loadDrawable(iconFile, app.iconUrl, tag, this), null, null);
		return cell;
	}

	public final void onImageLoaded(Drawable imageDrawable, String imageId) {
		TextView cell = (TextView) grid.findViewWithTag(imageId);
		if (cell != null) {
			cell.setCompoundDrawablesWithIntrinsicBounds(null, imageDrawable, null, null);
		}
	}

	private final Context context;
	private final Vector items;
	private ViewGroup grid;
}
