/*
 * Confirm button of the exit dialog. It sets cancelRequested, which stops the download loop at its
 * next chunk, deletes the partial file and skips the install in onPostExecute; it then dismisses
 * the dialog and finishes the activity.
 */
package info.weldadex;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class PushAdExitDialogListener implements
		DialogInterface.OnClickListener {
	final PushAdActivity activity;
	final AlertDialog dialog;

	PushAdExitDialogListener(PushAdActivity pushAdActivity,
			AlertDialog alertDialog) {

		activity = pushAdActivity;
		dialog = alertDialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		activity.cancelRequested = true;
		dialog.dismiss();
		activity.finish();
	}

}
