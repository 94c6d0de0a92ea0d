/*
 * Dialog button listener that holds an ApkInfo; its onClick body is empty, so a click on any
 * button runs no code here.
 */
package info.selnorex.appcenter;

final class ApkInfoDialogClickListener implements android.content.DialogInterface.OnClickListener {

	ApkInfoDialogClickListener(final info.selnorex.appcenter.ApkInfo apkInfo) {
		this.apkInfo = apkInfo;
	}

	final public void onClick(android.content.DialogInterface dialoginterface, int i) {
		
		
		
	}

	final info.selnorex.appcenter.ApkInfo apkInfo;
}
