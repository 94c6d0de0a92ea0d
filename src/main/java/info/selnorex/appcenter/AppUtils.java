package info.selnorex.appcenter;

import android.content.Context;

import info.selnorex.tools.config.DeviceInfo;
import info.weldadex.AppConfig;

import java.net.URLConnection;

import org.apache.http.client.methods.HttpGet;

public final class AppUtils {

	public static Context context;

	public static void setContext(Context ctx) {
		context = ctx.getApplicationContext();
	}

	// Makes sure the shared .zzcs folder exists before any screen reads from it.
	public static void zzcsOnAppStart(Context ctx) {
		AppConfig.ensureDir(AppConfig.getStorageRoot() + "/.zzcs");
	}

	public static void setHttpHeader(Context ctx, URLConnection connection) {
		connection.setRequestProperty("User-Agent", DeviceInfo.getSummary(ctx));
	}

	public static void setHttpHeader(Context ctx, HttpGet request) {
		request.addHeader("User-Agent", DeviceInfo.getSummary(ctx));
	}
}
