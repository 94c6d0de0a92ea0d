/*
 * Handler that, on any message, copies the ApkInfo description string into its description view,
 * on the looper of the thread that created the handler.
 */
package info.selnorex.appcenter;

final class ApkInfoDescHandler extends android.os.Handler {

	public ApkInfoDescHandler(final info.selnorex.appcenter.ApkInfo  apkInfo) {
		super();
		this.apkInfo = apkInfo;
	}

	final public void handleMessage(android.os.Message message) {
		super.handleMessage(message);
		apkInfo.descriptionView.setText(apkInfo.description);
	}

	final info.selnorex.appcenter.ApkInfo apkInfo;
}
