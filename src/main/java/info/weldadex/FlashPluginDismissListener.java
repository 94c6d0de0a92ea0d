package info.weldadex;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class FlashPluginDismissListener implements
DialogInterface.OnClickListener {

  final GameEntryFlashPromptRunnable owner;
  final AlertDialog d;
  
  FlashPluginDismissListener(final GameEntryFlashPromptRunnable owner, final AlertDialog dialog) {
      this.owner = owner;
      d = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
      d.dismiss();
  }
}
