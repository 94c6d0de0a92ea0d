/*
 * Runnable wrapper so activity.loadSuggestGames() can be posted or run on a thread.
 */
package info.weldadex;

final class SuggestGameLoadTask implements Runnable {

	final SuggestGameActivity activity;

	SuggestGameLoadTask(SuggestGameActivity suggestGameActivity) {

		activity = suggestGameActivity;
	}

	@Override
	public final void run() {
		activity.loadSuggestGames();
	}

}
