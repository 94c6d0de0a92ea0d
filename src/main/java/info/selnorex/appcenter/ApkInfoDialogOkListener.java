/*
 * Dialog button listener that holds an ApkInfo; its onClick body is empty, so a click runs no code
 * here.
 */
package info.selnorex.appcenter;

final class ApkInfoDialogOkListener implements android.content.DialogInterface.OnClickListener {

	 ApkInfoDialogOkListener(final info.selnorex.appcenter.ApkInfo apkInfo) {
		this.apkInfo = apkInfo;
	}

	public final void onClick(android.content.DialogInterface dialoginterface, int i) {
		
		
		
	}

	final info.selnorex.appcenter.ApkInfo apkInfo;
}
