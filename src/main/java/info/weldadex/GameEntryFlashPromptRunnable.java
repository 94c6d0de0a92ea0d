package info.weldadex;

import android.app.AlertDialog;

import com.com.com.sns.gdp.superbomberman4.R;

/**
 * Same flash prompt as FlashPluginPromptRunnable, but this one keeps the activity open.
 */
final class GameEntryFlashPromptRunnable implements Runnable {
  final GameEntryActivity activity;

  GameEntryFlashPromptRunnable(GameEntryActivity activity) {
    this.activity = activity;
  }

  public final void run() {

    AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
    alertDialog.setMessage("This game needs to install flash plugin , do you want to download now?");
    FlashPlayerDownloadListener downloadListener = new FlashPlayerDownloadListener(this, alertDialog);
    alertDialog.setButton(this.activity.getText(R.string.btn_yes), downloadListener);
    FlashPluginDismissListener dismissListener = new FlashPluginDismissListener(this, alertDialog);
    alertDialog.setButton2(this.activity.getText(R.string.btn_no), dismissListener);
    alertDialog.show();
  }
}
