/*
 * Runnable wrapper that calls updateBottomButton on the stored activity when executed.
 */
package info.weldadex;

final class GameEntryUpdateRunnable implements Runnable {

  final GameEntryActivity activity;
  GameEntryUpdateRunnable(final GameEntryActivity owner) {
    this.activity = owner;
  }

  @Override
  public final void run() {
    activity.updateBottomButton();
  }
};
