/*
 * Dialog button handler that dismisses its dialog and opens a fixed download address with a view
 * intent, started from the activity of the prompt runnable that created it.
 */
package info.weldadex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class FlashPlayerDownloadListener implements
DialogInterface.OnClickListener {

  final GameEntryFlashPromptRunnable owner;
  final AlertDialog dialog;

  FlashPlayerDownloadListener(final GameEntryFlashPromptRunnable owner, final AlertDialog dialog) {
      this.owner = owner;
      this.dialog = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
      this.dialog.dismiss();
      // Any failure to start a viewer, such as no app handling the address, is swallowed, so the
      // click then only closes the dialog.
      try {
    	Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("https://engine.data.example/3/flashplayer.apk"));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		owner.activity.startActivity(i);
      } catch (Exception ex){

      }
  }
}
