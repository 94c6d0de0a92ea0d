package info.weldadex;

import android.app.AlertDialog;

import com.com.com.sns.gdp.superbomberman4.R;

/**
 * Shows the flash-plugin prompt; either answer then finishes the activity.
 */
final class FlashPluginPromptRunnable implements Runnable {
  final GameEntry2Activity activity;

  FlashPluginPromptRunnable(GameEntry2Activity activity) {
    this.activity = activity;
  }

  public final void run() {

    AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
    alertDialog.setMessage("This game needs to install flash plugin , do you want to download now?");

    FlashDownloadClickListener downloadListener = new FlashDownloadClickListener(this, alertDialog);
    alertDialog.setButton(this.activity.getText(R.string.btn_yes), downloadListener);
    CancelDialogClickListener cancelListener = new CancelDialogClickListener(this, alertDialog);

    alertDialog.setButton2(this.activity.getText(R.string.btn_no), cancelListener);
    alertDialog.show();
  }
}
