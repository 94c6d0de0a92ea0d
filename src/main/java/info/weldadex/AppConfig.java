/*
 * Process-wide settings are kept in mutable static fields, along with helpers that build file
 * paths under a storage root. Every path helper starts from getStorageRoot(), which is worked out
 * again on each call, so a change to storageRoot or to the mounted storage changes every path
 * built after it. getPushImagePath, getIconPath, getLatestXmlPath and getMainTmpXmlPath create the
 * .zzcs folder with ensureDir before returning a path inside it; getBiosPath, getRomDir,
 * getRomsDir and getMameRomDir do not. applyThreadPriority reads performanceSetting to choose a
 * priority for the calling thread.
 */
package info.weldadex;

import android.content.Context;
import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.io.IOException;

public final class AppConfig {
	public static boolean useExternalStorage = true;
	public static boolean showAds = true;
	public static boolean debugMode = false;
	public static boolean autoUpdateEnabled = true;
	public static int connectTimeout = 15000;
	public static boolean iconsEnabled = true;
	public static boolean pushEnabled = true;
	public static boolean updateCheckEnabled = true;
	public static int selectedIndex = 0;
	
	/**
	 * Preferred root; getStorageRoot uses it only while the path exists and is writable, and
	 * otherwise falls back to external storage.
	 */
	public static String storageRoot = "/mnt/sdcard2";
	
	public static int selectedPosition = 0;
	public static boolean fullscreen = false;
	public static String performanceLevel1 = "performance1";
	public static String performanceLevel2 = "performance2";
	public static String performanceLevel3 = "performance3";
	/**
	 * applyThreadPriority compares this with performanceLevel2 using equals; any other value gives
	 * display priority.
	 */
	public static String performanceSetting = performanceLevel1;
	public static String dpadLayout1 = "dpad1";
	public static String dpadLayout2 = "dpad2";
	public static String dpadLayout3 = "dpad3";
	public static String dpadSetting = dpadLayout1;
	public static boolean mameEnabled = false;
	public static boolean debugLog = false;
	public static String pendingUrl = "";
	
	public static int screenWidth;
	public static int screenHeight;

	public static String homepageUrl = "http://portal.example";

	public static String getMameRomDir() {
		return getStorageRoot() + "/.zzcs/roms/mame/";
	}

	public static String getCountryCode(Context context) {

		return context.getResources().getConfiguration().locale
				.getCountry();
	}

	/**
	 * Builds root + "/.zzcs/roms/" + type + "/", so type "nes" gives "<root>/.zzcs/roms/nes/"; the
	 * folder is not created here.
	 */
	public static String getRomDir(String type) {

		return getStorageRoot() + "/.zzcs/roms/" + type + "/";
	}

	public static String dataServerUrl = "http://feeds.example/4/";

	/**
	 * Urgent audio priority is used only when performanceSetting equals performanceLevel2 and
	 * msgWhat is 1 or 3; performanceLevel2 with msgWhat 2, or performanceLevel1 with any msgWhat,
	 * gives display priority.
	 */
	public static void applyThreadPriority(int msgWhat) {
		if (!performanceSetting.equals(performanceLevel2))
			Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
		else{
			
			if(msgWhat == 1 || msgWhat == 3)
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			else
				Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
		}
	}

	/**
	 * Returns storageRoot if it exists and can be written, otherwise the canonical path of the
	 * external storage directory.
	 */
	public static String getStorageRoot() {		

		// Kept only when getCanonicalPath throws IOException.
		String str = "/sdcard";
		try {
			File file = new File(storageRoot);
			if (file.exists() && file.canWrite())
				str = storageRoot;
			else
				str = Environment.getExternalStorageDirectory()
						.getCanonicalPath();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	// returns true only when the directory was newly created
	public static boolean ensureDir(String path) {
		File directory = new File(path);

		// A path that already exists, whether a file or a directory, returns false and is left
		// untouched.
		if (!directory.exists())
			return directory.mkdirs();

		return false;
	}

	/**
	 * Creates .zzcs if absent and returns the PNG path for this index, so index 3 gives
	 * "<root>/.zzcs/push_3.png"; the file itself is not checked.
	 */
	public static String getPushImagePath(int index) {
		ensureDir(getStorageRoot() + "/.zzcs");
		return getStorageRoot() + "/.zzcs/push_" + index + ".png";
	}

	public static String getBiosPath() {
		return getStorageRoot() + "/.zzcs/gba_bios.bin";
	}
	
	public static String getIconPath(int index) {
		ensureDir(getStorageRoot() + "/.zzcs");
		return getStorageRoot() + "/.zzcs/icon_" + index + ".png";
	}

	public static String getLatestXmlPath() {
		ensureDir(getStorageRoot() + "/.zzcs");
		return getStorageRoot() + "/.zzcs/latest.xml";
	}

	public static String getMainTmpXmlPath() {
		ensureDir(getStorageRoot() + "/.zzcs");
		return getStorageRoot() + "/.zzcs/main_tmp.xml";
	}
	
	public static int orientationAuto = 0;
	public static int orientationPortrait = 1;
	public static int orientationLandscape = 2;
	
	public static int defaultSelection = 0;
	public static int defaultOrientation = orientationAuto;
	public static String currentRomName;
	public static String defaultRomType = "nes";
	
	public static String romName;
	public static String romPath;
	
	public static String getRomsDir()
	{
		return getStorageRoot() + "/.zzcs/roms/";
	}
	
	public static String romPathCache;
	
	public static int installRequestCode = 1001;
	public static boolean fullScreenEnabled = true;
	public static float scaleFactor = 1.0f;
	public static float dpiBase = 240.0f;
	
	public static int maxRecentRoms = 20;
	
	public static int keyRepeatCount = 2;
	public static boolean keyRepeatEnabled = false;
	public static boolean soundEnabled = true;
	public static boolean quickLoadPending = false;
	public static boolean showTopAd = false;
	public static int startMode = 0;
	public static String currentApkId;
}
