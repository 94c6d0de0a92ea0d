/*
 * Shows a drawable that fills the view, optionally under a nine-patch frame, and opens its URL
 * when tapped. Subclasses set the URL and call postLoaded; a click that starts the viewer reports
 * onAdPresented.
 */
package info.selnorex.tools.ad.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import info.selnorex.tools.config.ConfigLoader;

import java.io.InputStream;

public class ImageAdView extends BaseAdView implements View.OnClickListener {

    private View frameView;

    private ImageView imageView;

    private String url = null;

    public ImageAdView(Activity context, Drawable d, boolean drawFrame) {
        super(context);

        imageView = new ImageView(context);
        // FIT_XY stretches the image to the view's size without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageDrawable(d);

        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(imageView, params);

        if (drawFrame) {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Densities up to medium use the mdpi frame and all higher ones the hdpi frame; for
            // example, 240 dpi picks hdpi.
            String name = "/info/selnorex/tools/assets/" + (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM ? "mdpi" : "hdpi") + "/frame.9.png";
            InputStream in = getClass().getResourceAsStream(name);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            try { in.close(); } catch (Exception e) {}
            // The nine-patch chunk from the decoded bitmap marks the stretchable areas. The frame
            // is added after the image, so it draws on top with the same layout rules.
            byte[] chunk = bitmap.getNinePatchChunk();
            NinePatchDrawable nine = new NinePatchDrawable(getResources(), bitmap, chunk, new Rect(), null);
            frameView = new View(context);
            frameView.setBackgroundDrawable(nine);
            addView(frameView, params);
        }

        setOnClickListener(this);
    }

    @Override
    public final void reset() {
        super.reset();
        if (imageView != null) {
            // Releases the drawable so this view no longer holds it after reset.
            imageView.setImageDrawable(null);
            imageView = null;
        }
    }

    /**
     * @param url the url to set
     */
    public final void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        try {
            if (url != null) {
                if (ConfigLoader.debugEnabled) {
                    String s = "Open link: " + url;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                // Reached only if startActivity did not throw, so a failed launch is printed and
                // not reported as presented.
                notifyPresented();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
