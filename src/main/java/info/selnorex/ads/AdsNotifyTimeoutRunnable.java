package info.selnorex.ads;

/**
 * Posted by AdsNotifyActivity.onCreate; closes the screen when the show time is over.
 */
final class AdsNotifyTimeoutRunnable implements Runnable {
	final AdsNotifyActivity activity;

	AdsNotifyTimeoutRunnable(AdsNotifyActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.finish();
	}
}
