/*
 * Parses a custom ration's content off the main thread. Back on the main thread, it turns the
 * result into the matching BaseAdView for its CustomAdapter.
 */
package info.selnorex.tools.ad.adapter;

import android.app.Activity;
import android.os.AsyncTask;

import info.selnorex.tools.ads.AdLayout;
import info.selnorex.tools.ad.model.AdContent;
import info.selnorex.tools.ad.view.DefaultBannerAd;
import info.selnorex.tools.ad.view.DrawableAd;
import info.selnorex.tools.ad.view.WebAdView;

final class RationFetchTask extends AsyncTask {
	
	final CustomAdapter adapter;
	
	RationFetchTask(CustomAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected final AdContent doInBackground(Object[] params) {
		// Null is returned when a view already exists or when the layout or its activity is gone;
		// onPostExecute then schedules a rotation.
		if (adapter.adView != null) {
			return null;
		}
		AdLayout layout = (AdLayout) adapter.layoutRef.get();
		if (layout == null) {
			return null;
		}
		Activity context = (Activity) layout.activityRef.get();
		if (context == null) {
			return null;
		}
		layout.content = layout.rationManager.parseRation(adapter.adConfig, layout.adType);
		return layout.content;
	}

	@Override
	protected final void onPostExecute(Object result) {
		AdContent content = (AdContent) result;
		AdLayout layout = (AdLayout) adapter.layoutRef.get();
		if (layout == null) {
			return;
		}
		Activity context = (Activity) layout.activityRef.get();
		if (context == null) {
			return;
		}
		if (content == null) {
			layout.scheduleRotate();
		} else {
			// Image ads need both an image URL and a link; a parsed ad whose drawable is missing
			// counts as a failure.
			if (content.imageUrl != null && content.link != null) {
				if (content.drawable == null) {
					adapter.onAdFailed();
					return;
				}
				adapter.adView = new DrawableAd(context, content.drawable, content.link,
						content.drawFrame);
			} else if (content.html != null) {
				adapter.adView = new WebAdView(context, content.html,
						content.drawFrame);
			} else {
				adapter.adView = new DefaultBannerAd(context, layout.adType);
			}
			// Setting the listener after construction is in time, because the loaded callback is
			// posted to the view's handler and runs after this method returns.
			adapter.adView.setListener(adapter);
		}
	}
}
