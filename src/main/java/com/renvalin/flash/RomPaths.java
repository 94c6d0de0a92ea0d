package com.renvalin.flash;

import info.weldadex.AppConfig;

public final class RomPaths {
	public static String defaultName = "flash";
	public static int flashPartCount = 10;
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * No separator is added after apkId, so callers add one before any file name.
	 */
	public static String getRomPath(String apkId) {
		return AppConfig.getStorageRoot() + "/.zzcs/roms/" + apkId;
	}

	/**
	 * True selects flash_scaled.html, false selects flash_normal.html, both under
	 * roms/<apkId>/.
	 */
	public static String getHtmlPath(String apkId, boolean scaled) {
		String flashHtmlPath = "";
		if (scaled) {
			flashHtmlPath = AppConfig.getStorageRoot() + "/.zzcs/roms/" + apkId + "/flash_scaled.html";
		}
		else {
			flashHtmlPath = AppConfig.getStorageRoot() + "/.zzcs/roms/" + apkId + "/flash_normal.html";
		}
		return flashHtmlPath;
	}
}
