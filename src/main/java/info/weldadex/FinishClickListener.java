/*
 * Dialog button handler that finishes the owning game entry activity without dismissing the dialog
 * itself.
 */
package info.weldadex;

import android.content.DialogInterface;

final class FinishClickListener implements
DialogInterface.OnClickListener {

  final GameEntryActivity activity;
  FinishClickListener(final GameEntryActivity owner) {
  this.activity = owner;
}

@Override
public final void onClick(DialogInterface dialog, int which) {
  activity.finish();
}
}
