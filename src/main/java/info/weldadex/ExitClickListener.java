package info.weldadex;

import android.content.DialogInterface;

/**
 * Dialog button that finishes the activity and ignores which button was pressed.
 */
final class ExitClickListener implements DialogInterface.OnClickListener
{
  ExitClickListener(GameEntry2Activity activity)
  {
    this.activity = activity;
  }

  final GameEntry2Activity activity;

  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.finish();
  }
}
