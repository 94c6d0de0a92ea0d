package info.weldadex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Yes" handler for the flash prompt: opens the plugin download link in a new task, then
 * finishes the activity.
 */
final class FlashDownloadClickListener
		implements DialogInterface.OnClickListener {
	final FlashPluginPromptRunnable flashPrompt;
	final AlertDialog dialog;

	FlashDownloadClickListener(
			FlashPluginPromptRunnable flashPrompt,
			AlertDialog dialog) {
		this.flashPrompt = flashPrompt;
		this.dialog = dialog;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		this.dialog.dismiss();
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			String url = "https://engine.data.weldadex.example/3/flashplayer.apk";
			it.setData(Uri.parse(url));
			// NEW_TASK is needed because the owning activity finishes right after.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			this.flashPrompt.activity.startActivity(it);
		} catch (Exception e) {
		}
		this.flashPrompt.activity.finish();
	}
}
