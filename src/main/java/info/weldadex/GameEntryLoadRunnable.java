/*
 * Runnable wrapper that runs GameEntryActivity.loadSuggestGames for the stored activity when
 * executed.
 */
package info.weldadex;

final class GameEntryLoadRunnable implements Runnable {

  final GameEntryActivity activity;
  GameEntryLoadRunnable(final GameEntryActivity owner) {
    this.activity = owner;
  }
  @Override
  public final void run() {
    GameEntryActivity.loadSuggestGames(activity);
  }
};
