package info.selnorex.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.com.com.sns.gdp.superbomberman4.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One row per slot file: its screenshot.png thumbnail, its number and when it was saved.
 */
final class SaveSlotAdapter extends ArrayAdapter {
	SaveSlotAdapter(Context context, List slots) {
		super(context, 0, slots);
	}

	/**
	 * Returns null when the slot is missing, is not a zip or has no screenshot.png.
	 */
	private static Bitmap loadThumbnail(File slot) {
		Bitmap bitmap = null;
		try {
			ZipFile zip = new ZipFile(slot);
			try {
				ZipEntry entry = zip.getEntry("screenshot.png");
				if (entry != null)
					bitmap = BitmapFactory.decodeStream(zip.getInputStream(entry));
			} finally {
				zip.close();
			}
		} catch (IOException e) {
		}
		return bitmap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			int size = (int) (64 * context.getResources().getDisplayMetrics().density);
			row.addView(new ImageView(context), size, size);
			TextView text = new TextView(context);
			text.setTextAppearance(context, android.R.style.TextAppearance_Large);
			row.addView(text);
		}
		File slot = (File) getItem(position);
		((ImageView) row.getChildAt(0)).setImageBitmap(loadThumbnail(slot));
		String name = slot.getName();
		String time = slot.exists() ? DateFormat.getDateTimeInstance().format(
				new Date(slot.lastModified())) : context.getString(R.string.slot_empty);
		((TextView) row.getChildAt(1)).setText(context.getString(R.string.slot_name,
				name.substring(0, name.length() - 4), time));
		return row;
	}
}
