package info.selnorex.appcenter;

import android.app.Dialog;
import android.widget.Button;

/**
 * The settings' progress dialog and save button, which SettingsHandler closes and disables once
 * the save is done.
 */
final class Settings {
	Dialog dialog;
	Button saveButton;
}
