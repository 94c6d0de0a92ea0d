/*
 * Shows an HTML ad in an AdWebView that stays hidden, along with its optional frame, until
 * AdWebViewClient reports that the page finished. show then reveals both and reports loaded; hide,
 * called on a load error, conceals them and reports failure.
 */
package info.selnorex.tools.ad.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.InputStream;

public final class WebAdView extends BaseAdView {

    private AdWebView webView;

    private View frameView;

    public WebAdView(Activity context, String url, boolean drawFrame) {
        super(context);

        // The web view gets this view as its owner, so its client can call show and hide.
        webView = new AdWebView(context,this);
        LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(webView, params);

        if (drawFrame) {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            String name = "/info/selnorex/tools/assets/"
                    + (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM ? "mdpi" : "hdpi")
                    + "/frame.9.png";
            InputStream in = getClass().getResourceAsStream(name);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            try { in.close(); } catch (Exception e) {}
            byte[] chunk = bitmap.getNinePatchChunk();
            NinePatchDrawable nine = new NinePatchDrawable(getResources(),
                    bitmap, chunk, new Rect(), null);
            frameView = new View(context);
            frameView.setBackgroundDrawable(nine);
            addView(frameView, params);
            // The frame starts hidden along with the page, so it never appears around an unloaded
            // ad.
            frameView.setVisibility(GONE);
        }

        webView.setVisibility(GONE);
        webView.loadUrl(url);
    }

    @Override
    public final void reset()
    {
        super.reset();
        if (webView != null) {
            // After reset the field is null, so show and hide must not be called again.
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Called when the page finishes. It can run more than once, but the listener acts on the
     * first load only.
     */
    public final void show()
    {
        webView.setVisibility(VISIBLE);
        if (frameView != null) {
            frameView.setVisibility(VISIBLE);
        }
        // Each page finish posts another loaded callback.
        postLoaded();
    }

    public final void hide() {
        webView.setVisibility(GONE);
        if (frameView != null) {
            frameView.setVisibility(GONE);
        }
        // Failure reaches the listener only once, since notifyFailed clears it.
        notifyFailed();
    }
}
