/*
 * Handler run when ScreenshotDownloader finishes. It hides the screenshot spinner. It then either
 * fills the cover-flow gallery from apkInfo.screenshots with a tap-to-enlarge listener, or shows a
 * no-screenshots message. In both cases it sets the description text.
 */
package info.selnorex.appcenter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.com.com.sns.gdp.superbomberman4.R;

import info.selnorex.appcenter.gallery.GalleryImageAdapter;

final class ScreenshotsLoadedHandler extends android.os.Handler {

	public ScreenshotsLoadedHandler(final info.selnorex.appcenter.ApkInfo apkInfo,
			RelativeLayout container) {
		super();
		this.apkInfo = apkInfo;
		this.container=container;
	}

	final public void handleMessage(android.os.Message message) {
		super.handleMessage(message);	
		((ProgressBar) container.findViewById(R.id.pscreens)).setVisibility(android.view.View.GONE);
		if(apkInfo.screenshots!=null){
			apkInfo.noScreensText.setVisibility(View.GONE);
			int i = 0;
			// At most five ImageViews go into screenList, one per screenshot, while the gallery
			// adapter gets the whole array; a null slot gives an ImageView with no image.
			for (Drawable drawable : apkInfo.screenshots) {
				apkInfo.screenList.add(new ImageView(apkInfo));
				((ImageView) apkInfo.screenList.getLast()).setImageDrawable(drawable);
				if (++i >= 5)
		        	break;
			}
			// Putting the screenshots in an adapter for the gallery
			
			apkInfo.coverFlow.setAdapter(new GalleryImageAdapter(apkInfo,apkInfo.screenshots, apkInfo.appName));
	        
			// Add a on click listener that will display a dialog with the screenshot
			apkInfo.coverFlow.setOnItemClickListener(new ScreenshotClickListener(this));
			apkInfo.coverFlow.setVisibility(View.VISIBLE);
			
		}
		else{
			apkInfo.noScreensText.setVisibility(View.VISIBLE);
			apkInfo.noScreensText.setText("No screenshots available.");
		}
		apkInfo.descriptionView.setText(apkInfo.description);
		
	}

	final info.selnorex.appcenter.ApkInfo apkInfo;

	private RelativeLayout container;

	
}
