/*
 * Shared helpers for the flash screens, several of them driven by MobclickAgent.getConfigParams
 * values with local fallbacks used when a lookup throws. isCenterAppInstalled checks a config list
 * of packages against the package manager. The ad listeners use it to decide the more button, and
 * showSuggestNotification uses it as its first gate. computeScaledSize fits a size to the screen
 * dimensions held in RomPaths.
 */
package com.renvalin.flash;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.widget.RemoteViews;

import com.com.com.sns.gdp.superbomberman4.R;
import com.umeng.analytics.MobclickAgent;

import info.weldadex.AppConfig;

public final class FlashUtils {
	/**
	 * Both paths are built once, at class load, from AppConfig.getStorageRoot(), and flashFilePath
	 * is the entry named flash inside dirPath.
	 */
	public static final String dirPath = AppConfig.getStorageRoot() + "/.zzcs/";

	public static final String flashFilePath = AppConfig.getStorageRoot() + "/.zzcs/flash";

	/**
	 * Returns true as soon as the package manager finds any listed package, and false if it finds
	 * none.
	 */
	public static boolean isCenterAppInstalled(Context context) {
		boolean installed = false;

		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;

		String pkgName = "info.selnorex.appcenter";
		try {
			pkgName = MobclickAgent.getConfigParams(context, "CenterPkgName");
		} catch (Exception e) {
		}

		// The regex escapes the pipe, so a value like "a.b|c.d" is checked as two packages, and a
		// value with no pipe yields one name.
		final String[] pkgNames = pkgName.split("\\|");
		for (int i = 0; i < pkgNames.length; i++) {
			try {
				// A missing package throws NameNotFoundException, which is swallowed so that the
				// loop goes on to the next name.
				info = manager.getPackageInfo(pkgNames[i], 0);
			} catch (NameNotFoundException e) {
			}

			if (info != null) {
				installed = true;
				break;
			}
		}

		return installed;
	}

	/**
	 * Fits width to screenWidth and caps height at screenHeight, keeping aspect ratio with integer
	 * division. E.g. with a 480x320 screen, 800x600 gives 480x360, then capped to 426x320.
	 * A zero width or height throws.
	 */
	public static int[] computeScaledSize(int width, int height) {
		int[] result = new int[2];

		int destWidth = RomPaths.screenWidth;
		int destHeight = destWidth * height / width;

		if (destHeight > RomPaths.screenHeight) {
			destHeight = RomPaths.screenHeight;
			destWidth = destHeight * width / height;
		}

		result[0] = destWidth;
		result[1] = destHeight;

		return result;
	}

	/**
	 * Posts a notification for a suggested app only when several conditions all hold: no center
	 * app is installed, OpenSuggestApk is non-empty and not "off", SuggestApkName is non-empty,
	 * and that package is not installed.
	 */
	public static void showSuggestNotification(Context context) {
		if (!isCenterAppInstalled(context)) {
			String suggestOpen = "off";
			try {
				suggestOpen = MobclickAgent.getConfigParams(context, "OpenSuggestApk");
			} catch (Exception e) {
			}

			if (!suggestOpen.equals("off") && suggestOpen.length() != 0) {
				String suggestPkgName = "";
				try {
					suggestPkgName = MobclickAgent.getConfigParams(context, "SuggestApkName");
				} catch (Exception e) {
				}

				if (suggestPkgName.length() != 0) {
					PackageManager manager = context.getPackageManager();
					PackageInfo info = null;

					try {
						info = manager.getPackageInfo(suggestPkgName, 0);
					} catch (NameNotFoundException e) {
					}

					if (info == null) {
						// The link, the ticker text and the body text each fall back to their
						// local default when their config lookup throws.
						String suggestApk = "";
						try {
							suggestApk = MobclickAgent.getConfigParams(context, "SuggestApk");
						} catch (Exception e) {
						}

						String suggestNotify = "Get more games:-)";
						try {
							suggestNotify = MobclickAgent.getConfigParams(context, "SuggestNotification");
						} catch (Exception e) {
						}

						String suggestText = "Get more classic games in HappyBay. Have a try now:-)";
						try {
							suggestText = MobclickAgent.getConfigParams(context, "SuggestClickText");
						} catch (Exception e) {
						}

						RemoteViews notificationView = new RemoteViews(context.getPackageName(),
								R.layout.suggest_notification);
						notificationView.setImageViewResource(R.id.suggest_notification_icon, R.drawable.ic_notification);
						notificationView.setTextViewText(R.id.suggest_notification_text, suggestText);

						// Tapping the notification fires ACTION_VIEW on the configured SuggestApk
						// string, so the system picks the app that handles that URI.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(suggestApk));
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

						Notification notification = new Notification(R.drawable.ic_notification, suggestNotify, System.currentTimeMillis());
						// FLAG_NO_CLEAR keeps a clear-all from removing the notification, and
						// FLAG_AUTO_CANCEL removes it once it is tapped.
						notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;
						notification.contentView = notificationView;
						notification.contentIntent = contentIntent;

						NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						notification.defaults |= Notification.DEFAULT_SOUND;
						// Because the id is fixed, a later call replaces this notification instead
						// of adding a second one.
						notificationManager.notify(10020, notification);
					}
				}
			}
		}
	}
}
