package info.selnorex.tools.ad.view;

/**
 * Delivers the loaded callback. The listener stays set so a later click is still reported; the
 * adapter's pending flag ignores a repeated load or a later failure.
 */
final class PostLoadedTask implements Runnable
{
	final BaseAdView view;

	PostLoadedTask(final BaseAdView view) {
		this.view = view;
	}

	@Override
	public final void run()
	{
		if(view.listener!=null)
		{
			view.listener.onAdLoaded();
		}
	}
	
}
