/*
 * Runnable that starts GameService with an explicit intent through the activity's stored context
 * when it is executed.
 */
package info.weldadex;

import android.content.Intent;

final class StartGameServiceRunnable implements Runnable {

  final GameEntryActivity activity;
  StartGameServiceRunnable(final GameEntryActivity owner) {
    activity = owner;
  }

  @Override
  public final void run() {
    Intent i = new Intent();
    i.setClass(activity.context, GameService.class);
    activity.context.startService(i);
  }
};
