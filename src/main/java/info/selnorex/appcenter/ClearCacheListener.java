package info.selnorex.appcenter;

/**
 * OK button of the clear-cache confirmation: starts CacheCleaner.
 */
final class ClearCacheListener implements android.content.DialogInterface.OnClickListener {

	ClearCacheListener(final ClearCacheDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(android.content.DialogInterface dialoginterface, int i) {
		new CacheCleaner(this).start();
	}

	final ClearCacheDialog dialog;
}
