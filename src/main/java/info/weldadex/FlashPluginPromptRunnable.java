package info.weldadex;

import android.app.AlertDialog;

import com.com.com.sns.gdp.superbomberman4.R;

/**
 * Shows the flash-plugin prompt, then finishes the activity at once, so the dialog outlives its
 * activity.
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
    // Runs right after show(); the button listeners still reach this activity through the
    // runnable.
    this.activity.finish();
  }
}
