/*
 * Gallery item listener that opens a dialog showing the tapped screenshot, titled with the app
 * name. It reuses the drawable already shown instead of reloading it. The dialog closes on a tap
 * on the image or outside it.
 */
package info.selnorex.appcenter;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.com.com.sns.gdp.superbomberman4.R;

final class ScreenshotClickListener implements android.widget.AdapterView.OnItemClickListener {

	ScreenshotClickListener(final info.selnorex.appcenter.ScreenshotsLoadedHandler screenshotsloadedhandler) {
		handler = screenshotsloadedhandler;
	}

	
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		Dialog dialog = new Dialog(handler.apkInfo.context);
		dialog.setContentView(R.layout.screenshoot);
		dialog.setTitle(handler.apkInfo.appName);
		ImageView screenshot = (ImageView) dialog.findViewById(R.id.image);
		// Casts the clicked view to ImageView, so the gallery adapter's item views must be
		// ImageViews.
		screenshot.setImageDrawable(((ImageView) view).getDrawable());
		screenshot.setOnClickListener(new ScreenshotDialogDismissListener(this, dialog));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	final info.selnorex.appcenter.ScreenshotsLoadedHandler handler;
}
