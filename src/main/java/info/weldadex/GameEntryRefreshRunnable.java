/*
 * Runnable wrapper that calls GameEntryActivity.refreshGameList for the stored activity when
 * executed.
 */
package info.weldadex;

final class GameEntryRefreshRunnable implements Runnable {

  final GameEntryActivity activity;
  GameEntryRefreshRunnable(final GameEntryActivity owner) {
    this.activity = owner;
  }

  @Override
  public final void run() {
    GameEntryActivity.refreshGameList(activity);
  }
};
