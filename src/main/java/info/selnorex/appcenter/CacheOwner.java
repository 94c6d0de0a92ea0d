package info.selnorex.appcenter;

/**
 * OK button of the clear-cache confirmation: starts CacheCleaner.
 */
final class CacheOwner implements android.content.DialogInterface.OnClickListener {

	CacheOwner(final CacheDialogs cacheDialogs) {
		dialogs = cacheDialogs;
	}

	public final void onClick(android.content.DialogInterface dialoginterface, int i) {
		new CacheCleaner(this).start();
	}

	final CacheDialogs dialogs;
}
