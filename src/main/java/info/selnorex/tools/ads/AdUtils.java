/*
 * Static helpers for the ad code: MD5 hashing of strings, a cached screen density, a tablet check
 * based on screen size, and a hashed device identifier. It also builds a deterministic
 * package-like name of lowercase letters from an app package and an ad key. Hashing feeds both the
 * device id and the name generator. The density cache is one static value shared by all callers.
 */
package info.selnorex.tools.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class AdUtils {
	
	/**
	 * Returns the digest as 32 uppercase hex digits. %032X restores leading zeros that BigInteger
	 * drops. Null or empty input gives null without hashing.
	 */
	private static String md5Hex(String source) {
		String result = null;
		if (source != null && source.length() > 0) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(source.getBytes(), 0, source.length());
				result = String.format("%032X", new BigInteger(1, md.digest()));
			} catch (NoSuchAlgorithmException e) {
				result = source.substring(0, 32);
			}
		}
		return result;
	}
	
	/**
	 * -1.0 means the density has not been read yet. The first getDensity call reads it from that
	 * activity's default display, and later calls reuse it and ignore their argument.
	 */
	private static double density = -1.0;
	
	public static double getDensity(Activity activity) {
		if (density == -1.0) {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			density = metrics.density;
		}
		return density;
	}
	
	/**
	 * The first hex digit of the package hash is put before the key and the result is hashed
	 * again. Apps with different first digits therefore get a different second segment for the
	 * same key, while the first segment depends on the key alone.
	 */
	public static String buildPackageName(String appPackage, String adKey) {
		// appPackage must be non-empty, because md5Hex returns null for empty input and substring
		// would then throw.
		byte[] dig1 = toMd5Bytes(md5Hex(appPackage).substring(0, 1) + adKey);
		byte[] dig2 = toMd5Bytes(adKey);
		String name;

		if (dig1 != null && dig2 != null) {
			// Java's remainder keeps the sign of a byte: 3 gives a length of 6, an even byte gives
			// 5, and -3 gives 4 letters.
			int len1 = dig2[0] % 2 + 5;
			int len2 = dig1[1] % 2 + 5;
			name = String.format("com.%s.%s", toLetters(dig2, len1), toLetters(dig1, len2));
		} else {
			// Reached only when either digest could not be computed, because toMd5Bytes then
			// returned null.
			name = "com.sampleapps." + appPackage;
		}
		return name;
	}
	
	private static final byte[] alphabet = "abcdefghijklmnopqrstuvwxyz".getBytes();

	// Turns the digest into len lowercase letters (base-26 digits, least significant first)
	private static String toLetters(byte[] dig, int len) {
		StringBuffer sb = new StringBuffer();
		BigInteger base = new BigInteger("26");
		BigInteger limit = new BigInteger("1");
		for (int i = 0; i < len; ++i)
			limit = limit.multiply(base);
		// Reduces the unsigned digest modulo 26^len so exactly len base-26 digits remain. For len
		// 5 the limit is 11881376.
		BigInteger number = new BigInteger(1, dig).divideAndRemainder(limit)[1];
		for (int i = 0; i < len; ++i) {
			BigInteger[] next = number.divideAndRemainder(base);
			int index = next[1].intValue();
			number = next[0];
			sb.append((char) alphabet[index]);
		}
		return sb.toString();
	}

	private static int loadCount = 0;
	private static int errorCount = 0;
	
	public static boolean isTablet(Context context) {
		boolean isXLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		boolean isLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		return isXLarge || isLarge;
	}
	
	/**
	 * Uses the literal "emulator" when the Android ID is null or the build's board, device and
	 * brand match the generic emulator values, so all such devices share one id. The returned
	 * value is the MD5 hex string.
	 */
	public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        boolean isDebug = android.os.Build.BOARD.equals("unknown") &&
        		android.os.Build.DEVICE.equals("generic") &&
        		android.os.Build.BRAND.equals("generic");
        deviceId = (deviceId == null || isDebug) ? "emulator" : deviceId;
        deviceId = md5Hex(deviceId);
		return deviceId == null ? null : deviceId.toUpperCase(Locale.US);
    }

	/**
	 * Returns the raw 16-byte digest, or null if hashing throws. buildPackageName uses that null
	 * to pick its fallback name.
	 */
	private static byte[] toMd5Bytes(String source) {
		byte[] result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source.getBytes(), 0, source.length());
			result = md.digest();
		} catch (Exception e) {
		}
		return result;
	}
}
