/*
 * Runnable wrapper that runs GameEntryActivity.loadVersionConfig for the stored activity when
 * executed.
 */
package info.weldadex;

final class GameEntryAccessRunnable implements Runnable {

  final GameEntryActivity activity;
  GameEntryAccessRunnable(final GameEntryActivity owner) {
    this.activity = owner;
  }

  @Override
  public final void run() {
    GameEntryActivity.loadVersionConfig(activity);
  }
};
