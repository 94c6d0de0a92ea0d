/*
 * Dialog button listener that exits the app: it dismisses the dialog, finishes AppCenter, then
 * kills the current process, so nothing after it in this process runs.
 */
package info.selnorex.appcenter;

final class ExitDialogListener implements android.content.DialogInterface.OnClickListener {

	ExitDialogListener(final AppCenter appCenter, final android.app.AlertDialog alertdialog) {
		this.appCenter = appCenter;
		this.dialog = alertdialog;
	}

	
	public final void onClick(android.content.DialogInterface dialoginterface, int i) {
		dialog.dismiss();
		appCenter.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	final android.app.AlertDialog dialog;
	final AppCenter appCenter;
}
