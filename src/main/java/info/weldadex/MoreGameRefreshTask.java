/*
 * Runnable wrapper so activity.showSuggestGames() can be posted to run later.
 */
package info.weldadex;

final class MoreGameRefreshTask implements Runnable {

	final MoreGameActivity activity;

	MoreGameRefreshTask(MoreGameActivity moreGameActivity) {

		activity = moreGameActivity;
	}

	@Override
	public final void run() {
		activity.showSuggestGames();
	}

}
