package info.weldadex;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * "No" handler for the flash prompt; it closes the dialog and the activity.
 */
final class CancelDialogClickListener
		implements DialogInterface.OnClickListener {
	final FlashPluginPromptRunnable flashPrompt;
	final AlertDialog dialog;

	CancelDialogClickListener(
			FlashPluginPromptRunnable flashPrompt,
			AlertDialog dialog) {
		this.flashPrompt = flashPrompt;
		this.dialog = dialog;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		this.dialog.dismiss();
		this.flashPrompt.activity.finish();
	}
}
