/*
 * Shared constants: a minute-precision date format, the platform line separator, two direction
 * names and a device description string built once at class load.
 */
package info.selnorex.appcenter;

import java.text.SimpleDateFormat;

public final class Constants {

	public static final SimpleDateFormat DATE_FORMAT =
											new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /** New line separator. */
    public static final String LINE_SEPARATOR
    		=   System.getProperty("line.separator");

	public static final String[] DIRECTIONS = { "left", "right" };

	public static final String DEVICE_INFO =
	   android.os.Build.MODEL + "(" + android.os.Build.PRODUCT + ")"
	   + ";" + "v" + android.os.Build.VERSION.RELEASE
	   + ";" + System.getProperty("os.arch");
}
