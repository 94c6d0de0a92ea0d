package info.weldadex;

import android.content.DialogInterface;

/**
 * Dialog button that finishes the activity and ignores which button was pressed.
 */
final class ExitClickListener implements DialogInterface.OnClickListener
{
  ExitClickListener(GameEntry2Activity paramGameEntryActivity)
  {
    this.activity = paramGameEntryActivity;
  }

  final GameEntry2Activity activity;

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.finish();
  }
}
