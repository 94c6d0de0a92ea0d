package info.selnorex.tools.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import info.selnorex.tools.ads.AdUtils;
import info.selnorex.tools.ad.model.AdRationData;
import info.selnorex.tools.ad.config.AdMobLauncher;
import info.selnorex.tools.ad.config.InMobiLauncher;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Device information support class
 * 
 */
public final class DeviceInfo {
    /**
     * Each cache below uses a sentinel (null, 0, -100, -10000) to mean "not loaded yet"; a real
     * value equal to the sentinel is simply reloaded on every call.
     */
    private static String cachedPackageName = null;

    private static int cachedVersionCode = 0;

    private static String cachedAndroidId = null;

    private static String cachedDeviceHash = null;

    private static int screenShortSide = 0;

    private static int screenLongSide = 0;

    private static String cachedSummary = null;

    /**
     * -100 means not loaded and -200 means the lookup threw; real offsets are whole hours, so
     * neither can clash.
     */
    private static int cachedTimezoneOffset = -100;

    private static String countryAndLanguage[] = { null, null };

    private static String networkNameAndType[] = { null, null };

    private static String cachedOperatorCode = null;

    private static String cachedOperatorName = null;

    private static String cachedCountryIso = null;

    private static Location lastLocation = null;

    /**
     * -10000 lies outside any valid latitude or longitude, so it can serve as "unset"; altitude
     * uses the same sentinel.
     */
    private static double latitude = -10000;

    private static double longitude = -10000;

    private static double altitude = -10000;

    private static String cpuInfo = null;

    private static String umengAppKey = null;

    /**
     * Start of the current uptime interval in epoch millis; 0 until the first recordTick call.
     */
    public static long lastTickTime = 0;

    /**
     * Read the content of /proc/cpuinfo and get system CPU info.
     * 
     * @return The value of the first line of /proc/cpuinfo
     */
    public static String getCpuInfo() {
        // Only the first line is kept, with text up to the first ':' dropped, e.g. "Processor :
        // ARMv7" gives "ARMv7". If the read fails, the result is "Unknown" and is cached for good.
        if (cpuInfo == null) {
            String str = null;
            FileReader fr;
            try {
                fr = new FileReader("/proc/cpuinfo");
                try {
                    BufferedReader reader = new BufferedReader(fr, 1024);
                    str = reader.readLine();
                    reader.close();
                    fr.close();
                } catch (IOException e) {
                }
            } catch (FileNotFoundException e) {
            }
            if (str == null) {
                cpuInfo = "Unknown";
            } else {
                cpuInfo = (str.substring(str.indexOf(':') + 1)).trim();
            }
        }
        return cpuInfo;
    }

    /**
     * Simplified "getPackageName()" and cache it.
     * 
     * @param context
     * @return Package name
     */
    public static String getPackageName(Context context) {
        if (cachedPackageName == null) {
            cachedPackageName = context.getPackageName();
        }
        return cachedPackageName;
    }

    /**
     * Converts bytes to a lower-case hex string.
     * 
     * @param b
     * @return
     */
    private static String toHex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (byte x : b) {
            // The first pass writes the high nibble and the second the low one, so each byte gives
            // exactly two characters, e.g. 0x3A gives "3a".
            int v = (x >>> 4) & 0x0F;
            for (int i = 0; i < 2; i++) {
                if (v >= 0 && v <= 9) {
                    sb.append((char) ('0' + v));
                } else {
                    sb.append((char) ('a' + v - 10));
                }

                v = x & 0x0F;
            }
        }
        return sb.toString();
    }

    /**
     * Adds the time elapsed since the last call, capped at maxMillis, to the
     * uptime stored in prefs. A negative maxMillis only resets the start time.
     * 
     * @param context
     * @param maxMillis
     */
    public synchronized static void recordTick(Context context, long maxMillis) {
        // With lastTickTime still 0, now - lastTickTime is the whole epoch time, so the cap is
        // what keeps the first interval bounded.
        if (maxMillis < 0) {
            lastTickTime = System.currentTimeMillis();
        } else {
            long now = System.currentTimeMillis();
            long tickMillis = Math.min(maxMillis, now - lastTickTime);
            lastTickTime = now;

            SharedPreferences prefs = context.getSharedPreferences("zzcs", Context.MODE_PRIVATE);
            long last = prefs.getLong("last.tick", 0);
            SharedPreferences.Editor editor = prefs.edit();
            // Adds to the stored total and never overwrites it, so the value grows across process
            // restarts.
            editor.putLong("last.tick", last + tickMillis);
            editor.commit();
        }
    }

    /**
     * Sets the package name used by the ad provider of the given ration entry.
     * 
     * @param context
     * @param ration
     */
    public static void loadAdSource(Context context, AdRationData ration) {
        // The admob branch uses the configured packageName if present; otherwise it derives one
        // from the app package and the ration key.
        if (context == null || ration == null) {
            return;
        }
        if (ration.name.equals("admob")) {
            String adMobId = ration.key;
            if (ration.configs.containsKey("packageName")) {
                AdMobLauncher.setAdMobPackageName(context, (String) ration.configs.get("packageName"));
            } else {
                AdMobLauncher.setAdMobPackageName(context, AdUtils.buildPackageName(context.getPackageName(), adMobId));
            }
        } else if (ration.name.equals("inmobi")) {
            String inmobiPackageName = null;
            if (ration.configs.containsKey("packageName")) {
                inmobiPackageName = (String) ration.configs.get("packageName");
            }
            InMobiLauncher.setPackageName(context, inmobiPackageName);
        }
    }

    /**
     * Convenience method to get the version code for the current package name
     * 
     * @return The package version code
     */
    public static int getVersionCode(Context context) {
        // If the lookup fails the value stays 0, so it is retried on the next call.
        if (cachedVersionCode == 0) {
            try {
                cachedVersionCode = context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return cachedVersionCode;
    }

    /**
     * Get Android Device ID.
     * 
     * @param context
     * @return android device ID.
     */
    public static String getAndroidId(Context context) {
        if (cachedAndroidId == null) {
            String androidId = null;
            if (context != null) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            // A missing id is cached as "", so later calls never query Settings again.
            if (androidId == null) {
                androidId = "";
            }
            cachedAndroidId = androidId;
        }
        return cachedAndroidId;
    }

    /**
     * Get Android Device Hash.
     * 
     * @param context
     * @return android device MD5 Hash.
     */
    public static String getDeviceHash(Context context) {
        // Hashes the "ACME-" prefix plus the Android id, not the cached getAndroidId value; an MD5
        // digest always gives 32 hex characters.
        if (cachedDeviceHash == null) {
            try {
                String androidId = null;
                if (context != null) {
                    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                if (androidId == null) {
                    androidId = "";
                }

                StringBuffer buffer = new StringBuffer();
                buffer.append("ACME-");
                buffer.append(androidId);
                byte[] bytes = buffer.toString().getBytes();
                MessageDigest messagedigest = MessageDigest.getInstance("MD5");
                byte[] digest = messagedigest.digest(bytes);
                cachedDeviceHash = toHex(digest);
            } catch (NoSuchAlgorithmException e) {
                // Same length as a real hash, so anything parsing the summary sees a fixed width.
                cachedDeviceHash = "00000000000000000000000000000000";
            }

        }
        return cachedDeviceHash;
    }

    public static int getScreenShortSide(Context context) {
        // Both sides are filled together by one load, so calling either getter caches the other
        // too.
        if (screenShortSide == 0) {
            loadScreenSize(context);
        }
        return screenShortSide;
    }

    public static int getScreenLongSide(Context context) {
        if (screenLongSide == 0) {
            loadScreenSize(context);
        }
        return screenLongSide;
    }

    public static String getSummary(Context context) {
        if (cachedSummary == null) {
            String deviceHash = getDeviceHash(context);
            String screen = (getScreenShortSide(context) + "x" + getScreenLongSide(context));
            // The cached part ends with ";", and the tick total is appended on every call so it
            // stays current.
            cachedSummary = ("ACME-" + ToolsConstants.deviceSignature + ";" + screen + ";" + deviceHash + ";");
        }
        return cachedSummary + "tick-" + getLastTick(context);
    }

    public static int getTimezoneOffset(Context context) {
        if (cachedTimezoneOffset == -100) {
            try {
                Locale locale = Locale.getDefault();
                Configuration systemConfiguration = new Configuration();
                Settings.System.getConfiguration(context.getContentResolver(), systemConfiguration);
                if (systemConfiguration.locale != null) {
                    locale = systemConfiguration.locale;
                }
                Calendar calendar = Calendar.getInstance(locale);
                // getRawOffset ignores daylight saving, and integer division cuts off partial
                // hours, e.g. +5:30 gives 5.
                cachedTimezoneOffset = (calendar.getTimeZone().getRawOffset()) / (60 * 60 * 1000);
            } catch (Exception e) {
                cachedTimezoneOffset = -200;
            }
        }
        return cachedTimezoneOffset;
    }

    public static String getCountry(Context context) {
        // Country and language are loaded together; empty values become "Unknown", so the load
        // runs only once.
        if (countryAndLanguage[0] == null) {
            loadLocaleInfo(context);
        }
        return countryAndLanguage[0];
    }

    public static String getLanguage(Context context) {
        if (countryAndLanguage[1] == null) {
            loadLocaleInfo(context);
        }
        return countryAndLanguage[1];
    }

    public static String getNetworkName(Context context) {
        if (networkNameAndType[0] == null) {
            loadNetworkInfo(context);
        }
        return networkNameAndType[0];
    }

    public static String getNetworkType(Context context) {
        if (networkNameAndType[1] == null) {
            loadNetworkInfo(context);
        }
        return networkNameAndType[1];
    }

    public static String getOperatorCode(Context context) {
        if (cachedOperatorCode == null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The value is cached even if it is empty; "Unknown" appears only when the lookup
                // throws.
                cachedOperatorCode = tm.getNetworkOperator();
            } catch (Exception e) {
                cachedOperatorCode = "Unknown";
            }
        }
        return cachedOperatorCode;
    }

    public static String getOperatorName(Context context) {
        if (cachedOperatorName == null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                cachedOperatorName = tm.getNetworkOperatorName();
            } catch (Exception e) {
                cachedOperatorName = "Unknown";
            }
        }
        return cachedOperatorName;
    }

    public static String getOperatorCountryIso(Context context) {
        if (cachedCountryIso == null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                cachedCountryIso = tm.getNetworkCountryIso();
            } catch (Exception e) {
                cachedCountryIso = "Unknown";
            }
        }
        return cachedCountryIso;
    }

    public static Location getLastLocation(Context context) {
        if (lastLocation == null) {
            try {
                LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                PackageManager pm = context.getPackageManager();
                // GPS is tried first; the coarse (network) fix is used only when GPS has none.
                if (pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, getPackageName(context)) == PackageManager.PERMISSION_GRANTED) {
                    lastLocation = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation != null) {
                        String message = "get location from gps:" + lastLocation.getLatitude() + ","
                                + lastLocation.getLongitude();
                    }
                }

                if (lastLocation == null && pm.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName(context)) == PackageManager.PERMISSION_GRANTED) {
                    lastLocation = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        String message = "get location from network:" + lastLocation.getLatitude() + ","
                                + lastLocation.getLongitude();
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return lastLocation;
    }

    /**
     * Throws NullPointerException when there is no location; callers check getLastLocation first.
     */
    public static double getLatitude(Context context) {
        if (latitude == -10000) {
            latitude = getLastLocation(context).getLatitude();
        }
        return latitude;
    }

    public static double getLongitude(Context context) {
        if (longitude == -10000) {
            longitude = getLastLocation(context).getLongitude();
        }
        return longitude;
    }

    public static double getAltitude(Context context) {
        if (altitude == -10000) {
            altitude = getLastLocation(context).getAltitude();
        }
        return altitude;
    }

    /**
     * Lookup order: metadata on the activity named by the context class, then application
     * metadata, then "".
     */
    public static String getUmengAppKey(Context context) {
        if (umengAppKey != null) {
            return umengAppKey;
        }

        if (umengAppKey == null) {
            String packageName = getPackageName(context);
            String activityName = context.getClass().getName();
            PackageManager pm = context.getPackageManager();
            try {
                Bundle bundle = pm.getActivityInfo(new ComponentName(packageName, activityName),
                        PackageManager.GET_META_DATA).metaData;
                if (bundle != null) {
                    umengAppKey = bundle.getString("UMENG_APPKEY");
                }
            } catch (PackageManager.NameNotFoundException e) {
                umengAppKey = "";
            }
        }

        if (umengAppKey == null || umengAppKey.length() == 0) {
            try {
                String pName = getPackageName(context);
                Bundle bundle = context.getPackageManager().getApplicationInfo(pName, PackageManager.GET_META_DATA).metaData;
                if (bundle != null) {
                    umengAppKey = bundle.getString("UMENG_APPKEY");
                }
            } catch (PackageManager.NameNotFoundException e) {
                umengAppKey = "";
            }
        }

        if (umengAppKey == null) {
            umengAppKey = "";
        }
        return umengAppKey;
    }

    public static long getLastTick(Context context) {
        return context.getSharedPreferences("zzcs", Context.MODE_PRIVATE).getLong("last.tick", 0);
    }

    private static void loadScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Width and height follow the current rotation, so they are sorted into short and long
        // sides to stay the same across orientations.
        int longSide = width > height ? width : height;
        int shortSide = width > height ? height : width;
        screenShortSide = shortSide;
        screenLongSide = longSide;
    }

    private static void loadLocaleInfo(Context context) {
        countryAndLanguage[0] = "Unknown";
        countryAndLanguage[1] = "Unknown";
        try {
            Configuration systemConfiguration = new Configuration();
            Settings.System.getConfiguration(context.getContentResolver(), systemConfiguration);
            if (systemConfiguration.locale != null) {
                countryAndLanguage[0] = systemConfiguration.locale.getCountry();
                countryAndLanguage[1] = systemConfiguration.locale.getLanguage();
            } else {
                Locale defaultLocale = Locale.getDefault();
                if (defaultLocale != null) {
                    countryAndLanguage[0] = defaultLocale.getCountry();
                    countryAndLanguage[1] = defaultLocale.getLanguage();
                }
            }
            if (TextUtils.isEmpty(countryAndLanguage[0])) {
                countryAndLanguage[0] = "Unknown";
            }
            if (TextUtils.isEmpty(countryAndLanguage[1])) {
                countryAndLanguage[1] = "Unknown";
            }
        } catch (Exception e) {
        }
    }

    private static void loadNetworkInfo(Context context) {
        // Both values start as "Unknown", so every early return leaves the type as "Unknown".
        networkNameAndType[0] = "Unknown";
        networkNameAndType[1] = "Unknown";
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, getPackageName(context)) != PackageManager.PERMISSION_GRANTED) {
            networkNameAndType[0] = "Unknown";
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            networkNameAndType[0] = "Unknown";
            return;
        }

        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            networkNameAndType[0] = "Wi-Fi";
        }

        // Checked after Wi-Fi, so when both are connected the name becomes "2G/3G".
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            networkNameAndType[0] = "2G/3G";
            networkNameAndType[1] = networkInfo.getSubtypeName();
        }
    }
}
