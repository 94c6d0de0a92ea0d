/*
 * Supplies a Gallery with one ImageView per drawable in the array. Recycled views are reused, and
 * each cell that has an image is sized to a 300 by 240 box scaled by the app-wide factor. The cell
 * background is read once from the theme at construction, and a position serves as both its item
 * and its id.
 */
package info.selnorex.appcenter.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.common.res.styleable.attrs.values.AttrIds;

import info.weldadex.AppConfig;

public final class GalleryImageAdapter extends BaseAdapter {
	private String label;
	private Context context;
	private Drawable[] images;
	private int backgroundResId;

	public GalleryImageAdapter(Context context, Drawable[] images, String label) {
		this.context = context;
		this.images = images;
		this.label = label;
		TypedArray a = context.obtainStyledAttributes(AttrIds.ids);
		// Uses the first attribute in the styled array, or 0 if the theme leaves it unset; recycle
		// returns the array to the pool.
		this.backgroundResId = a
				.getResourceId(0, 0);
		a.recycle();
	}

	public final int getCount() {
		return this.images.length;
	}

	/**
	 * Returns the boxed position, not the drawable.
	 */
	public final Object getItem(int i) {
		return Integer.valueOf(i);
	}

	public final long getItemId(int i) {
		return i;
	}

	public final View getView(int i, View convertView, ViewGroup parent) {
		ImageView iv = null;
		if (convertView != null) {
			iv = (ImageView) convertView;
		} else {
			// A new ImageView gets the scale type and background; a recycled one already has them.
			iv = new ImageView(this.context);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setBackgroundResource(this.backgroundResId);
		}

		iv.setImageDrawable(this.images[i]);
		// A null drawable keeps whatever layout params the view already had, so a recycled view
		// keeps its earlier size.
		if (null != this.images[i]) {
			// The cast truncates: with scaleFactor 1.5 the cell is 450 by 360 pixels.
			int w = (int) (300 * AppConfig.scaleFactor);
			int h = (int) (240 * AppConfig.scaleFactor);
			iv.setLayoutParams(new Gallery.LayoutParams(w, h));
		}
		return iv;
	}
}
