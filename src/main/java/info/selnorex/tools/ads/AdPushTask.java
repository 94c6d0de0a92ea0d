package info.selnorex.tools.ads;

import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public final class AdPushTask implements Runnable {

    private WeakReference layoutRef;
    /**
     * A strong reference, so the container is kept until this task runs.
     */
    private ViewGroup container;

    public AdPushTask (AdLayout layout, ViewGroup container) {
        this.layoutRef = new WeakReference<AdLayout>(layout);
        this.container = container;
    }

    @Override
    public final void run() {
    	
		AdLayout layout = (AdLayout) this.layoutRef.get();
		if (layout == null) return;
    	
        // push the newly created controller up into the layout
        layout.pushSubView(container);

        // callback on the listener to notify if needed
        if (layout.listener != null) {
            layout.listener.onAdPushed();
        }

    }
}
