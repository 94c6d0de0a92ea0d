package info.weldadex;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dialog button that closes the dialog and then finishes the activity.
 */
final class FinishActivityClickListener implements
		DialogInterface.OnClickListener {
	FinishActivityClickListener(GameEntry2Activity activity,
			AlertDialog alertDialog) {
		this.activity = activity;
		this.dialog = alertDialog;
	}

	final GameEntry2Activity activity;
	final AlertDialog dialog;

	public final void onClick(DialogInterface arg0, int which) {
		this.dialog.dismiss();
		activity.finish();
	}
}
