/*
 * Handles taps on the ad's close button by dropping the current ad and putting off the next one.
 * It cancels the pending rotation and resets the adapter timing. It then schedules a rotation
 * after the active ration's own reload seconds, or else the manager's reload interval, empties the
 * container and queues a close event for the ration that was showing.
 */
package info.selnorex.tools.ads;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.concurrent.TimeUnit;

// set the click handler for the close button
final class AdCloseListener implements View.OnClickListener
{
	final AdLayout layout;
	
    AdCloseListener(AdLayout layout)
    {
    	this.layout = layout;
    }
    @Override
    public final void onClick(View v)
    {
    	// Passing false lets a rotation that is already running finish; only one that has not
    	// started is dropped.
    	layout.pendingTask.cancel(false);
    	
        // just cancel the current ad and reloadAd
        layout.adapterTime = -1;
        
        // reset the ad scheduler
        int reloadIn = 0;
        // A reload of zero or less falls back to the config's reload value, which is 300 seconds
        // when none was parsed.
        if (layout.activeRation != null && layout.activeRation.reloadSeconds > 0) {
        	reloadIn = layout.activeRation.reloadSeconds;
        } else {
        	reloadIn = layout.rationManager.getReloadInterval();
        }
        // Schedules the next rotate after that interval.
        layout.pendingTask = layout.executor.schedule(new AdRotateTask(layout), reloadIn, TimeUnit.SECONDS);
        
        layout.logTag();
        String message = "Close clicked, will call rotateAd() in " + reloadIn + " seconds";
        
        RelativeLayout viewContainer = (RelativeLayout) layout.layoutRef.get();
		if (viewContainer != null) {
			viewContainer.removeAllViews();
		}
		
		if (layout.activeRation != null) {
            AdEventTask eventTask = new AdEventTask(layout.activityRef,"ZzcsAdClose",layout.activeRation.name, layout.label);
            layout.executor.schedule(eventTask,0,TimeUnit.SECONDS);
		}
		
    }

}
