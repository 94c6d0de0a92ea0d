/*
 * Runnable wrapper so activity.loadSuggestGames() can be posted or run on a thread.
 */
package info.weldadex;

final class MoreGameLoadTask implements Runnable {

	final MoreGameActivity activity;

	MoreGameLoadTask(MoreGameActivity moreGameActivity) {

		activity = moreGameActivity;
	}

	@Override
	public final void run() {
		activity.loadSuggestGames();
	}

}
