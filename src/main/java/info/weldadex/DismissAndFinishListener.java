package info.weldadex;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DismissAndFinishListener implements
DialogInterface.OnClickListener {

  final GameEntryActivity activity;
  final AlertDialog d;
  
  DismissAndFinishListener(final GameEntryActivity owner, final AlertDialog dialog) {
      this.activity = owner;
      d = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
      d.dismiss();
      activity.finish();
  }
}
