/*
 * Click listener set on the enlarged screenshot; any click dismisses the dialog it was given, and
 * the ScreenshotClickListener that created it is kept as parent.
 */
package info.selnorex.appcenter;

import android.app.Dialog;
import android.view.View;

final class ScreenshotDialogDismissListener implements android.view.View.OnClickListener {

	ScreenshotDialogDismissListener(final info.selnorex.appcenter.ScreenshotClickListener screenshotclicklistener, final Dialog dialog) {
		parent = screenshotclicklistener;
		this.dialog = dialog;
	}

	final public void onClick(View view) {
		dialog.dismiss();
	}

	final info.selnorex.appcenter.ScreenshotClickListener parent;
	final android.app.Dialog dialog;
}
