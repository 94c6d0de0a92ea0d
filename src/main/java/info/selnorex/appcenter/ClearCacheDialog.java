package info.selnorex.appcenter;

import android.app.AlertDialog;

import com.com.com.sns.gdp.superbomberman4.R;

/**
 * The clear-cache confirmation of the app center: OK runs CacheCleaner (through
 * ClearCacheListener), Cancel only closes the dialog.
 */
final class ClearCacheDialog {

	ClearCacheDialog(final AppCenter appCenter) {
		this.appCenter = appCenter;
	}

	final void show() {
		AlertDialog dialog = new AlertDialog.Builder(appCenter).setMessage(R.string.appcenter_clear_cache_msg)
				.setPositiveButton(R.string.btn_yes, new ClearCacheListener(this)).create();
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, appCenter.getText(R.string.btn_no), new AlertDialogDismissListener(this, dialog));
		dialog.show();
	}

	final AppCenter appCenter;
}
