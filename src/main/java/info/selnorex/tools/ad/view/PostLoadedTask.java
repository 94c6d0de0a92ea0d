package info.selnorex.tools.ad.view;

/**
 * Delivers the loaded callback once, then clears the listener so a later failure is ignored.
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
			view.listener = null;
		}
	}
	
}
