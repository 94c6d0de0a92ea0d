package info.selnorex.tools.ads;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Runs on the layout's executor. It sends one ad event to analytics while the activity is alive.
 */
final class AdEventTask implements Runnable
{
    private WeakReference activityRef;
    private String event;
    private String network;
    private String label;

    public AdEventTask(WeakReference activityRef, String event, String network, String label)
    {
        this.activityRef = activityRef;
        this.event = event;
        this.network = network;
        this.label = label;
    }

    @Override
    public final void run()
    {
        // drop out if the activity has gone away
        Context context = (Context) this.activityRef.get();
        if (context != null) {
            AdHelper.trackEvent(context, event, network, label);
        }
    }
}
