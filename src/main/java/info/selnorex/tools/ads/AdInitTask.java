package info.selnorex.tools.ads;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Runs on the executor thread. It creates the ration manager if needed and blocks on the config
 * before the first rotation.
 */
final class AdInitTask implements Runnable
{
    private WeakReference layoutRef;
    public AdInitTask(AdLayout layout) { this.layoutRef = new WeakReference(layout); }
    
	@Override
	public final void run()
    {
		// drop out if we lack a layout (the program has let go of us, or not handling events yet)
		AdLayout layout = (AdLayout) this.layoutRef.get();
		if (layout == null) {
			return;
		}
		
		// ensure we have a valid activity pointer
		Activity activity = (Activity) layout.activityRef.get();
        if (activity != null) {
			
            if (layout.rationManager == null) {
                layout.rationManager = new AdRationManager(new WeakReference<Context>(activity.getApplicationContext()), layout.adType);
            }

            // drop out if we're blocked from running or gone away
			if (!layout.running)
            {
				layout.loading = false;
			}
			
            // otherwise wait for the config and start rotating
            else
            {

                // wait up to 60 seconds for the config response to come back from the server
                layout.rationManager.waitForConfig();
                layout.rationManager.logRations();

                // if we have some rations to work with, then let's do it!
                if (!layout.rationManager.hasRations()) {
                    // try again in 30 seconds
                    layout.executor.schedule(this, 30, TimeUnit.SECONDS);
                }

                // otherwise we be loadin'
                else {

                    if (!layout.running) {
                        layout.loading = false;
                    } else {
                        layout.logTag();
                        layout.rationManager.logRations();
                        layout.logStatus("rotateAd 1");

                        if (layout.nextRation == null) {

                            // Skips scripts whose first ration is null and keeps polling until one
                            // yields a ration.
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

                                // get the first ration of the script
                                layout.nextRation = layout.activeScript.first(activity);

                            } while (layout.nextRation == null);

                        }

                        layout.logStatus("rotateAd 2");
                        // The adapter must be built on the UI thread, so the work is handed to the
                        // handler.
                        layout.handler.post(new AdRefreshTask(layout));
                    }

                }
            }
        }
		
	}
}
