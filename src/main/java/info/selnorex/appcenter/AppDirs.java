package info.selnorex.appcenter;

import info.weldadex.AppConfig;

/**
 * App-center folders, each with a trailing "/": baseDir holds one folder per app id (the roms
 * folder), mainDir is the app's folder and dataDir the app-center folder inside it. The home
 * images are cached in dataDir itself, so cacheDir is the same folder.
 */
public final class AppDirs {
	public static String baseDir = AppConfig.getRomsDir();
	public static String mainDir = AppConfig.getStorageRoot() + "/.zzcs/";
	public static String dataDir = mainDir + "appcenter/";
	public static String cacheDir = dataDir;
}
