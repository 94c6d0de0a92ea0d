/*
 * Placeholder shown when there is no network: one bundled image per ad type, loaded through the
 * activity's class resources, with clicks ignored.
 */
package info.selnorex.tools.ad.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import info.selnorex.tools.ads.AdType;

import java.io.InputStream;

public final class DefaultNoNetworkAd extends ImageAdView {

    private static final String[] bannerImages = {
            "/info/selnorex/tools/assets/defaultad/NoNetwork.jpg",
    };

    private static final String[] rectImages = {
            "/info/selnorex/tools/assets/defaultad/NetworkUnavailable.jpg",
    };

    private static int bannerIndex = 0;

    private static int rectIndex = 0;

    /**
     * Same rotation as the banner fallback, but each list holds one image, so the index always
     * ends at 0: 0 is read, goes to 1, equals the length and resets.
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
        InputStream in = context.getClass().getResourceAsStream(name);
        Drawable drawable = Drawable.createFromStream(in, name);
        try { in.close(); } catch (Exception e) {}
        return drawable;
    }

    public DefaultNoNetworkAd(Activity context, AdType type) {
        // The link is set, but the empty onClick override means it is never opened and no
        // presented event is sent.
        super(context, nextDrawable(context, type), false);
        setUrl("http://m.promo.example/home/?from=tools-default-banner" +
                "&utm_source=tools&utm_medium=default-banner&utm_campaign=tools%2Bdefault%2Bbanner");
        postLoaded();
    }

    // clicks on this ad are ignored
    @Override
    public final void onClick(View v) {
    }

}
