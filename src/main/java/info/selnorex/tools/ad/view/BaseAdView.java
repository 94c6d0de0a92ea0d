/*
 * Base of the ad views: holds one AdViewListener and delivers the load, failure and presented
 * events to it.
 */
package info.selnorex.tools.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.widget.RelativeLayout;

public abstract class BaseAdView extends RelativeLayout {
	
	private final Handler handler = new Handler();
	
	protected AdViewListener listener = null;

	@SuppressWarnings("deprecation")
	public BaseAdView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
	}
	
	public void reset()
	{
		listener = null;
		setOnTouchListener(null);
	}

	public final void setListener(AdViewListener listener) {
		this.listener = listener;
	}
	
	protected final void postLoaded()
	{
		// The 1 ms delay runs the callback on the handler's thread after the current code returns,
		// so a listener set just after construction still gets it.
		handler.postDelayed(new PostLoadedTask(this), 1);
	}
	
	protected final void notifyFailed()
	{
		if(listener!=null)
		{
			listener.onAdFailed();
			// Cleared so a failure is reported at most once.
			listener = null;
		}
	}
	
	protected final void notifyPresented()
	{
		if(listener!=null)
		{
			listener.onAdPresented();
		}
	}
}
