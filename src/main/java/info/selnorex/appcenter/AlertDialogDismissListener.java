/*
 * Dialog button listener that dismisses the AlertDialog given to its constructor, whatever button
 * index is clicked; the ClearCacheDialog is kept in a field.
 */
package info.selnorex.appcenter;

import android.app.AlertDialog;

final class AlertDialogDismissListener implements android.content.DialogInterface.OnClickListener {

	AlertDialogDismissListener(ClearCacheDialog c, final AlertDialog alertdialog) {
		parent = c;
		dialog = alertdialog;
	}

	public final void onClick(android.content.DialogInterface dialoginterface, int i) {
		dialog.dismiss();
	}

	final info.selnorex.appcenter.ClearCacheDialog parent;
	final android.app.AlertDialog dialog;
}
