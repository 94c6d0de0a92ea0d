package info.selnorex.ads;

/**
 * Posted by GameActivity.onCreate; loads the pending quick save once the engine has started.
 */
final class GameStartDelayedRunnable implements Runnable {
	final GameActivity activity;

	GameStartDelayedRunnable(GameActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.loadQuickSave();
	}
}
