/*
 * Runnable wrapper so activity.showSuggestGames() can be posted to run later.
 */
package info.weldadex;

final class SuggestGameRefreshTask implements Runnable {

	final SuggestGameActivity activity;

	SuggestGameRefreshTask(SuggestGameActivity suggestGameActivity) {

		activity = suggestGameActivity;
	}

	@Override
	public final void run() {
		activity.showSuggestGames();
	}

}
