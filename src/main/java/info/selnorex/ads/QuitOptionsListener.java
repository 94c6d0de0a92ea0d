package info.selnorex.ads;

import android.content.DialogInterface;

/**
 * Handles the items of R.array.quit_options: 0 quits the game, 1 goes on playing.
 */
final class QuitOptionsListener implements DialogInterface.OnClickListener {
	final GameActivity activity;

	QuitOptionsListener(GameActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			activity.finish();
			break;
		default:
			dialog.dismiss();
			break;
		}
	}
}
