package info.selnorex.tools.ad.adapter;

import info.selnorex.tools.ads.AdLayout;
import info.selnorex.tools.ad.model.AdRationData;

import java.lang.ref.WeakReference;

/**
 * Base of the per-network adapters. It holds the layout weakly so an adapter does not keep a
 * finished layout alive.
 */
public abstract class AdAdapter {
	
	protected final WeakReference layoutRef;
	
	/**
	 * A flag to indicate whether this Adapter
	 * is pending to receive the Ad.
	 * This flag will be set to true first, 
	 * and change to false when the Adapter 
	 * appeared to be failed 
	 * or simply view the Ad. 
	 */
	protected boolean pending;
	
	// The Ad config. 
	protected AdRationData adConfig;
	
	public AdAdapter(AdLayout layout,AdRationData adData) {
		pending = true;
		this.layoutRef = new WeakReference(layout);
		this.adConfig = adData;
	}
	
	/**
	 * A static creation helper method which 
	 * will generate a <code>AdAdapter</code> 
	 * by this Ad data. 
	 * <p>
	 * It will call corresponding handle() method.
	 * Note the two phase creation.
	 * Fails with an exception if no adapter supports this Ad data.
	 * 
	 * @see #handle()
	 */
	public static AdAdapter create(AdLayout layout,AdRationData adData)
	{
		try {
			AdAdapter adapter = createAdapter(layout,adData);
			if(adapter == null) {
				// Unknown types, and types whose SDK failed verification, produce null and end up
				// here.
				throw new Exception("Invalid adapter");
			}
			final String TAG = "ZZCS/Tools/" + layout.getLabel();
			String message = "Valid adapter, calling handle(): " + adapter.getClass().getSimpleName();
			adapter.handle();
			return adapter;
		} catch(Exception e) {
			throw AdAdapter.<RuntimeException>sneakyThrow(e);
		}
	}
	
	private static AdAdapter createAdapter(final AdLayout layout,final AdRationData adData)
	{
		AdAdapter adapter = null;
		try{
			if (adData.name.equals("admob")) {
				adapter = new GoogleAdapter(layout,adData);
			} else if(adData.name.equals("inmobi")) {
				adapter = new InMobiAdapter(layout,adData);
			} else if (adData.name.equals("custom")) {
				adapter = new CustomAdapter(layout,adData);
			} else if (adData.name.equals("default")) {
                // The "default" type shows the no-network ad when the ration manager allows it.
                // Otherwise it only schedules the next rotation.
                if (layout.rationManager.shouldShowDefault()) {
                    adapter = new DefaultAdapter(layout, adData);
                } else {
                    adapter = new RotateDefaultAdapter(layout, adData);
                }
            } else {
				adapter = createUnsupported(layout,adData);
			}
		}catch(VerifyError e)
		{
			// the ad SDK classes could not be verified on this device
			final String TAG = "ZZCS/Tools/" + layout.getLabel();
			adapter = createUnsupported(layout,adData);
		}
		return adapter;
	}
	
    /**
     * Second creation phase. It starts the actual ad request after construction.
     */
    public abstract void handle();
    
	/**
	 * Unsupported network by this platform. 
	 * There is nothing we can do.
	 */
	private static AdAdapter createUnsupported(final AdLayout layout,final AdRationData adData) {
		final String TAG = "ZZCS/Tools/" + layout.getLabel();
		String message = "Unsupported ad type: " + adData.name;
		return null;
	}

    /**
     * Stop the AdAdapter and reset its Ad View if exist.
     * <p>
     * Note that this method will not detach itself from
     * its parent View hierarchy.
     */
    public void stop() {
        final String TAG = getLogTag();
    }
	
	/**
	 * Gives a tag like "ZZCS/Tools/<label>/GoogleAdapter", or one without the label once the
	 * layout has been collected.
	 */
	protected final String getLogTag() {
		AdLayout layout = (AdLayout) layoutRef.get();
		String tag = layout != null ? "ZZCS/Tools/" + layout.getLabel()
				: "ZZCS/Tools";
		return tag + "/" + this.getClass().getSimpleName();
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
