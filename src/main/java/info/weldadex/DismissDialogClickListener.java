package info.weldadex;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dialog button that only closes the dialog and leaves the activity running.
 */
final class DismissDialogClickListener implements DialogInterface.OnClickListener
{
  DismissDialogClickListener(GameEntry2Activity activity, AlertDialog dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }

  final GameEntry2Activity activity;
  final AlertDialog dialog;

  public final void onClick(DialogInterface arg0, int which)
  {
    dialog.dismiss();
  }
}
