package com.renvalin.flash;

import info.weldadex.AppConfig;

public final class RomPaths {
	public static String defaultName = "flash";
	public static int retryCount = 10;
	public static int spareIndex;
	public static int spareLimit;

	/**
	 * No separator is added after groupName, so callers add one before any file name.
	 */
	public static String getRomPath(String groupName) {
		return AppConfig.getStorageRoot() + "/.zzcs/roms/" + groupName;
	}

	/**
	 * True selects flash_scaled.html, false selects flash_normal.html, both under
	 * roms/<groupName>/.
	 */
	public static String getHtmlPath(String groupName, boolean isLandscape) {
		String flashHtmlPath = "";
		if (isLandscape) {
			flashHtmlPath = AppConfig.getStorageRoot() + "/.zzcs/roms/" + groupName + "/flash_scaled.html";
		}
		else {
			flashHtmlPath = AppConfig.getStorageRoot() + "/.zzcs/roms/" + groupName + "/flash_normal.html";
		}
		return flashHtmlPath;
	}
}
