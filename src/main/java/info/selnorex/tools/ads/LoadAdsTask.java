/*
 * First scheduled step of a round. It starts a config fetch and waits up to 20 seconds for the
 * manager's config callback. It then creates an adapter for each ration in the current slot and
 * schedules SelectAdTask one second later.
 */
package info.selnorex.tools.ads;

import android.app.Activity;
import android.content.Context;

import info.selnorex.tools.config.ConfigLoader;
import info.selnorex.tools.ad.full.AdLoader;
import info.selnorex.tools.ad.model.AdRationData;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

final class LoadAdsTask implements Runnable {

    final FullscreenAdManager manager;

    LoadAdsTask(FullscreenAdManager manager) {
        this.manager = manager;
    }

    public final void run()
    {
        Activity activity = (Activity)manager.activityRef.get();
        Context context = (Context)manager.contextRef.get();
        if (context != null)
        {
        	ConfigLoader.startFetch(context);
            // Wait for the config callback to release the semaphore
            try
            {
                // The result of tryAcquire is ignored, so after a timeout or interrupt the task
                // goes on with whatever slot the manager already holds.
                manager.configReady.tryAcquire(20L, TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        

        if (manager.rationConfig != null)
        {
            for (Iterator iterator = manager.rationConfig.rations.iterator(); iterator.hasNext();)
            {
                AdRationData r = (AdRationData)iterator.next();
                try
                {
                    // A failure here leaves this ration's adapter null, which SelectAdTask treats
                    // as never loading, and the loop still continues with the other rations.
                    r.adapter = AdLoader.create(activity, r);
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }

        }
        
        manager.scheduler.schedule(new SelectAdTask(manager), 1L, TimeUnit.SECONDS);
    }
}
