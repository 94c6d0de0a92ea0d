/*
 * Close button handler that opens the activity's cancel dialog instead of closing at once.
 */
package info.weldadex;

import android.view.View;

final class PushAdCloseClickListener implements View.OnClickListener {

	final PushAdActivity activity;

	PushAdCloseClickListener(PushAdActivity pushAdActivity) {
		activity = pushAdActivity;
	}

	@Override
	public final void onClick(View view) {
		activity.showCancelDialog();
	}

}
