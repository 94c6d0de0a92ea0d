/*
 * Dialog button handler that dismisses the stored dialog and then finishes the owning game entry
 * activity, so the button closes the whole screen.
 */
package info.weldadex;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DismissAndFinishListener implements
DialogInterface.OnClickListener {

  final GameEntryActivity activity;
  final AlertDialog dialog;
  
  DismissAndFinishListener(final GameEntryActivity owner, final AlertDialog dialog) {
      this.activity = owner;
      this.dialog = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
      this.dialog.dismiss();
      activity.finish();
  }
}
