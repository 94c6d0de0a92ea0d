package info.selnorex.tools.ads;

import android.app.Activity;

import java.lang.ref.WeakReference;

// handles lining up the next ration if all is A-OK
final class AdRotateTask implements Runnable
{
    private WeakReference layoutRef;
    /**
     * Only a weak reference is held, so a pending rotate does not keep a discarded layout alive.
     */
    public AdRotateTask(AdLayout layout) { this.layoutRef = new WeakReference(layout); }
    
    @Override
    public final void run()
    {
		// drop out if we lack a layout (the program has let go of us, or not handling events yet)
		AdLayout layout = (AdLayout) this.layoutRef.get();
		if (layout == null) {
			return;
		}

		// stop loading while the view is not running
		if (!layout.running) {
			layout.loading = false;
            return;
		}
        Activity activity = (Activity) layout.activityRef.get();

        layout.logTag();
        layout.rationManager.logRations();
        layout.logStatus("rotateAd 1");

        // An existing nextRation, for example from rollover, is used as is without polling a new
        // script.
        if (layout.nextRation == null) {

            do {

                // take the next ad script from the queue
                layout.activeScript = layout.rationManager.pollRation();

                // no scripts left: refetch the config and retry later
                if (layout.activeScript == null) {
                    layout.rationManager.waitForConfig();
                    layout.rationManager.logRations();
                    layout.scheduleRotate();
                    return;
                }

                // get the first ration of the script (may be null)
                layout.nextRation = layout.activeScript.first(activity);

            } while (layout.nextRation == null);

        }

        layout.logStatus("rotateAd 2");
        layout.handler.post(new AdRefreshTask(layout));
	}
}
