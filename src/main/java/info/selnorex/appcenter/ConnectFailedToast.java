/*
 * Runnable that shows a long toast saying the server connection failed; Toast needs a Looper
 * thread, so run it on the UI thread.
 */
package info.selnorex.appcenter;

final class ConnectFailedToast implements java.lang.Runnable {

	ConnectFailedToast(final info.selnorex.appcenter.AppCenter appCenter) {
		this.appCenter = appCenter;
	}

	public final void run() {
		android.widget.Toast.makeText(
				appCenter,
				"Failed to connect to server, please check your network and try again.",
				android.widget.Toast.LENGTH_LONG).show();
	}

	final info.selnorex.appcenter.AppCenter appCenter;
}
