/*
 * Runnable that shows a long toast saying the engine update failed and asking for a restart; run
 * it on a Looper thread such as the UI thread.
 */
package info.selnorex.appcenter;

final class UpdateFailedToast implements Runnable{
	 UpdateFailedToast(final AppCenter appCenter) {
		this.appCenter = appCenter;
	}

	public final void run() {
		android.widget.Toast.makeText(
				appCenter,
				"Failed to update new game engine, please restart this app to finish this process",
				android.widget.Toast.LENGTH_LONG).show();
	}

	final AppCenter appCenter;
}
