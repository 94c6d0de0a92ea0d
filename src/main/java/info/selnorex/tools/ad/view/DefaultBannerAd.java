/*
 * Fallback ad that cycles through bundled images, with one list per ad type, and opens a fixed
 * promotional link on click. It reports itself loaded as soon as it is built.
 */
package info.selnorex.tools.ad.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import info.selnorex.tools.ads.AdType;

import java.io.InputStream;

public final class DefaultBannerAd extends ImageAdView {

    private static final String[] bannerImages = {
            "/info/selnorex/tools/assets/defaultad/banner1.png",
            "/info/selnorex/tools/assets/defaultad/banner2.png",
    };

    private static final String[] rectImages = {
            "/info/selnorex/tools/assets/defaultad/rect1.png",
    };

    /**
     * Static, so the rotation continues across instances; only nextDrawable changes these two
     * indices.
     */
    private static int bannerIndex = 0;

    private static int rectIndex = 0;

    /**
     * synchronized guards the shared indices. With two banner images, index 0 yields the first
     * image and becomes 1; the next call yields the second, the index reaches 2, equals the length
     * and wraps to 0.
     */
    private static synchronized Drawable nextDrawable(Activity context, AdType type) {
        String[] images;
        int index;
        if (type == AdType.Rect) {
            images = rectImages;
            index = rectIndex;
        } else {
            images = bannerImages;
            index = bannerIndex;
        }
        int length = images.length;
        final String name = images[index];
        index++;
        if (index == length) {
            index = 0;
        }
        if (type == AdType.Rect) {
            rectIndex = index;
        } else {
            bannerIndex = index;
        }
        // Images are read as class-path resources through the activity's class.
        InputStream in = context.getClass().getResourceAsStream(name);
        Drawable drawable = Drawable.createFromStream(in, name);
        try { in.close(); } catch (Exception e) {}
        return drawable;
    }

    public DefaultBannerAd(Activity context, AdType type) {
        super(context, nextDrawable(context, type), false);
        setUrl("http://m.promo.example/home/?from=tools-default-banner" +
                "&utm_source=tools&utm_medium=default-banner&utm_campaign=tools%2Bdefault%2Bbanner");
        postLoaded();
    }

}
