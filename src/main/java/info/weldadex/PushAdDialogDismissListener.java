/*
 * Dialog button handler with an empty body: the button only closes the dialog, as AlertDialog
 * buttons do, and no activity state changes.
 */
package info.weldadex;

import android.content.DialogInterface;

final class PushAdDialogDismissListener implements
		DialogInterface.OnClickListener {
	final PushAdActivity activity;

	PushAdDialogDismissListener(PushAdActivity pushAdActivity) {

		activity = pushAdActivity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
	}

}
