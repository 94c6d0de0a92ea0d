/*
 * Handler that, on any message, dismisses the settings dialog if it is showing and disables the
 * save button.
 */
package info.selnorex.appcenter;

final class SettingsHandler extends android.os.Handler {

	SettingsHandler(final Settings settings) {
		super();
		this.settings = settings;
	}

	final public void handleMessage(android.os.Message message) {
		if (settings.dialog.isShowing())
			settings.dialog.dismiss();
		settings.saveButton.setEnabled(false);
	}

	final info.selnorex.appcenter.Settings settings;
	
	
}
