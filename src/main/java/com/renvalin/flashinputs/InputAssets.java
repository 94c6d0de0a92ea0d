/*
 * Holds shared static settings and loads button bitmaps by name. loadBitmap reads a PNG named
 * after the sprite from an inputs folder under the app data directory on external storage. It
 * keeps each result in a cache of weak references, so a bitmap still referenced elsewhere is
 * reused and one that has been collected is decoded again. InputButton.draw reads overlayWidth and
 * overlayHeight, and hitTest reads referenceDpi.
 */
package com.renvalin.flashinputs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class InputAssets {

    public static int overlayMargin;
    public static int overlayWidth;
    public static int overlayHeight;

    public static int debugHoldCount = 0;
    public static boolean inputsEnabled = false;

    public static String performanceFrame1 = "performance1";
    public static String performanceFrame2 = "performance2";
    public static String performanceFrame3 = "performance3";
    public static String performanceDefault = performanceFrame1;

    public static String dpadFrame1 = "dpad1";
    public static String dpadFrame2 = "dpad2";
    public static String dpadFrame3 = "dpad3";
    public static String dpadDefault = dpadFrame1;

    public static Matrix transformMatrix = new Matrix();
    private static HashMap pendingBitmaps = new HashMap();

    /**
     * Resolved once, when the class loads; getExternalDir falls back to a fixed path if the
     * canonical path cannot be read.
     */
    public static final String appDataDir = getExternalDir() + "/.zzcs";
    public static final String core1Path = appDataDir + "/core1.zip";
    public static final String core2Path = appDataDir + "/core2.zip";
    public static final String core3Path = appDataDir + "/core3.zip";

    public static boolean cacheEnabled = true;

    /**
     * Density the layout is scaled against: hitTest multiplies its 100 px dpad band by this over
     * medium density, giving 150 with the high-density default.
     */
    public static float referenceDpi = DisplayMetrics.DENSITY_HIGH;
    public static boolean smoothScaling = true;
    public static int frameCounter = 0;

    public static String romTestName = "romdynamictest";

    /**
     * Weak values let the collector reclaim bitmaps; a cleared entry stays in the map and is
     * overwritten by the next load of that name.
     */
    private static HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();

    public static Bitmap loadBitmap(String name) {

        Bitmap result;

        if (bitmapCache.containsKey(name)) {
            WeakReference<Bitmap> wr = bitmapCache.get(name);
            result = wr.get();
            if (result != null) {
                return result;
            }
        }

        // Builds the same directory as the static appDataDir, then inputs/<name>.png under it.
        String appDataDir = getExternalDir() + "/.zzcs";
        String baseInputPath = appDataDir + "/" + "inputs";
        String filePath = baseInputPath + "/" + name + ".png";

        // A null from decodeFile goes back to the caller; its cleared reference makes the next
        // call try the file again.
        result = BitmapFactory.decodeFile(filePath);

        bitmapCache.put(name, new WeakReference<Bitmap>(result));

        return result;

    }

    /**
     * The canonical path resolves links; if that throws IOException, the trace is printed and
     * /sdcard is used.
     */
    private static String getExternalDir() {

        String path;

        try {
            path = Environment.getExternalStorageDirectory().getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
            path = "/sdcard";
        }

        return path;

    }


}
