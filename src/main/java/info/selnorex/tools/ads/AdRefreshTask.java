package info.selnorex.tools.ads;

import info.selnorex.tools.ad.adapter.AdAdapter;

import java.lang.ref.WeakReference;

/**
 * Posted to the UI handler. It swaps the current adapter for one built from nextRation.
 */
final class AdRefreshTask implements Runnable
{
    private WeakReference layoutRef;
    public AdRefreshTask(AdLayout layout) { this.layoutRef = new WeakReference(layout);}
    
    @Override
    public final void run()
    {
        // drop out if we lack a layout
        AdLayout layout = (AdLayout) this.layoutRef.get();
        if (layout == null) {
            return;
        }
        
        // without a next ration, try the rotation again later
        if (layout.nextRation == null)
        {
            layout.logTag();

            // schedule a rotate ad action (queued to not block the UI thread)
            layout.scheduleRotate();
        }
        
        // switch out the ad partner immediately
        else
        {
            try {

                // stop the old rotator (if it is running)
                if (layout.previousAdapter != null) {
                    // Stops the adapter from two rotations back, so the one being replaced keeps
                    // running during the switch.
                    layout.previousAdapter.stop();
                }
                layout.previousAdapter = layout.currentAdapter;

                // start the next ad rotation
                long fetchStart = System.currentTimeMillis();
                layout.currentAdapter = AdAdapter.create(layout, layout.nextRation);
                long completeTime = System.currentTimeMillis() - fetchStart;

                layout.logTag();
                String message = "Adapter handle takes " + completeTime + " msec";
                // adapterTime is only updated while it is at or under the threshold. Once one slow
                // load exceeds it, the value stays until the close button resets it to -1.
                if (layout.adapterTime <= layout.loadThreshold) {
                    layout.adapterTime = completeTime;
                }
            }
            catch (Throwable e)
            {
                layout.logTag();
                String message = "Caught an exception in adapter: " + e.getMessage();

                // rollover
                layout.rollover();
            }
        }
    }

}
