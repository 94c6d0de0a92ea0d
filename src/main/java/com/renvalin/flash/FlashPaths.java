/*
 * Builds three fixed paths under the storage root once, when the class loads: a base folder, its
 * flash subfolder, and a zip file inside that subfolder.
 */
package com.renvalin.flash;

import info.weldadex.AppConfig;

public final class FlashPaths {
	public static final String baseDir = AppConfig.getStorageRoot() + "/.zzcs/";
	public static final String flashDir = AppConfig.getStorageRoot() + "/.zzcs/flash/";
	public static final String flashZipPath = AppConfig.getStorageRoot() + "/.zzcs/flash/flash.zip";
}
