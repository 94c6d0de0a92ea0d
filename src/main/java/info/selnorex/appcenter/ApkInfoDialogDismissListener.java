/*
 * View click listener that dismisses the Dialog given to its constructor, whichever view is
 * clicked; the ApkInfo is only kept in a field.
 */
package info.selnorex.appcenter;

import android.view.View;

final class ApkInfoDialogDismissListener implements android.view.View.OnClickListener {

	ApkInfoDialogDismissListener(final ApkInfo apkInfo, final android.app.Dialog dialog) {
		this.apkInfo = apkInfo;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		dialog.dismiss();
	}

	final info.selnorex.appcenter.ApkInfo apkInfo;
	final android.app.Dialog dialog;
}
