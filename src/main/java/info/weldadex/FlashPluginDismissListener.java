/*
 * Dialog button handler for the plugin prompt that only dismisses the stored dialog and leaves the
 * activity running.
 */
package info.weldadex;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class FlashPluginDismissListener implements
DialogInterface.OnClickListener {

  final GameEntryFlashPromptRunnable owner;
  final AlertDialog dialog;
  
  FlashPluginDismissListener(final GameEntryFlashPromptRunnable owner, final AlertDialog dialog) {
      this.owner = owner;
      this.dialog = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
      this.dialog.dismiss();
  }
}
