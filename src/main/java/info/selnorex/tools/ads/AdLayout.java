/*
 * A RelativeLayout that shows rotating ads and drives their schedule from one background thread.
 * init queues AdInitTask, which loads ad scripts through AdRationManager; rotation tasks then pick
 * a script and its next ration, AdRefreshTask on the UI thread builds an adapter for it, and
 * pushSubView places the resulting view with an optional close button. rollover advances within
 * the script, the schedule methods queue the next rotation, and visibility changes pause or resume
 * the cycle through running and loading.
 */
package info.selnorex.tools.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import info.selnorex.tools.ad.adapter.AdAdapter;
import info.selnorex.tools.ad.model.AdContent;
import info.selnorex.tools.ad.model.AdRationData;
import info.selnorex.tools.ad.model.AdSlot;
import info.selnorex.tools.config.ConfigLoader;
import info.selnorex.tools.config.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class represents an ad view that may be placed
 * in any normal layout in your app.
 */
public class AdLayout extends RelativeLayout {

	/**
	 * Sentinel for the end of a script: rollover stores it when the script has no next ration and,
	 * on the following call, clears the script so a new one is polled.
	 */
	private static AdRationData placeholderRation = new AdRationData(null);
	
	public WeakReference activityRef;
	public WeakReference layoutRef;
	
	/**
	 * running is false while the window is not visible; tasks that see this clear loading and
	 * stop, and loading tells onWindowVisibilityChanged whether the cycle must be restarted.
	 */
	boolean running;
	boolean loading;
	
	public AdType adType = AdType.Banner;
	public AdPosition adPosition = AdPosition.None;
	
	public AdRationManager rationManager;
	
	public final Handler handler = new Handler();
	/**
	 * One worker thread, so init, rotation and event tasks run one after another, never at the
	 * same time.
	 */
	public final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
	{
		// The pool's thread ends once the view stops scheduling, so a view no longer shown keeps
		// no thread.
		executor.setKeepAliveTime(30, TimeUnit.SECONDS);
		executor.allowCoreThreadTimeOut(true);
	}
	/**
	 * Only the latest scheduled rotation or init is held here; each schedule call overwrites it,
	 * and the close button cancels it.
	 */
	public ScheduledFuture pendingTask;
	
	/**
	 * activeRation is the ration now shown, nextRation the one to show on the next refresh, and
	 * activeScript the slot both are drawn from.
	 */
	public AdRationData activeRation;
	public AdRationData nextRation;
	public AdSlot activeScript;
	
	String label = "LabelNotSet";
	
	private float density;
	
	private double ecpm = 0.0;
	private double randomValue = Math.random();
	
	/**
	 * Load time in ms of the last adapter creation; AdRefreshTask only overwrites it while it is
	 * at or below loadThreshold, so -1 means not yet measured.
	 */
	long adapterTime = -1;
	long loadThreshold = 500;
	private long lastRotateTime = 0;

	public AdContent content;

	AdListener2 listener = null;
	
	private CloseButtonView closeButton;
	AdAdapter previousAdapter;
	AdAdapter currentAdapter;

    void logStatus(String msg)
    {
        if (ConfigLoader.debugEnabled) {
            String status = "======= AdLayout status ======= " + msg;
            String next = "nextRation=" + this.nextRation;
            String active = "activeRation=" + this.activeRation;
            String script = "activeScript=" + this.activeScript;
        }
    }

    /**
	 * Construct a new ad view with the given parent activity,
	 * ad type and label.
	 * @param activity The parent activity for this view.
	 */
	public AdLayout(Activity activity, AdType kind, String label) {
		super(activity);
        this.label = label;
		this.init(activity, kind, AdPosition.None);
	}
	public AdLayout(Activity activity, AdType kind, String label, AdPosition position) {
		super(activity);
        this.label = label;
		this.init(activity, kind, position);
	}
	
	/**
	 * This constructor is necessary for XML layout inflation.
	 */
	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// sadly, this is the only access to context we get in this constructor
		this.init((Activity) context, AdType.Banner, AdPosition.None);
	}

	/**
	 * Shared by all constructors; the init task is queued last, after the references, type,
	 * position and threshold it reads have been set.
	 */
	private void init(Activity activity, AdType kind, AdPosition position)
	{
		activityRef = new WeakReference(activity);
		layoutRef = new WeakReference(this);
		adType = kind;
		adPosition = position;

		this.running = true;
		this.loading = true;

		this.density = this.getResources().getDisplayMetrics().density;
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		
		// Reads the AdLoadThreshold online parameter, 500 ms when absent or not a number.
		loadThreshold = AdHelper.loadLongConfig(activity, "AdLoadThreshold");
		
		// queue up a runnable to begin the ad view initialization (which might block)
		pendingTask = executor.schedule(new AdInitTask(AdLayout.this), 0, TimeUnit.SECONDS);
	}

    /********** THREAD SAFE HELPERS *******/
    final String logTag()
    {
        return "ACME/Tools/" + this.label;
    }

	public final void scheduleRotate()
    {
		// schedule the rotate ad task so that rotations are at least 5 seconds apart
		long rotateTime = System.currentTimeMillis();
		// On the first call lastRotateTime is 0, so the gap is huge and the delay is 0.
		long msSinceRotate = rotateTime - this.lastRotateTime;
		long delayMs = 0;
		// Keeps rotations 5000 ms apart: with the last at 10000 and now 12000 the delay is 3000
		// and lastRotateTime becomes 15000; a call at 13000 then sees -2000 and waits 7000,
		// running at 20000.
		if (msSinceRotate <= 5000) {
			delayMs = 5000 - msSinceRotate; 
		}
        // Records when the rotate will run.
        this.lastRotateTime = rotateTime + delayMs;
		pendingTask = executor.schedule(new AdRotateTask(AdLayout.this), delayMs, TimeUnit.MILLISECONDS);
	}
	public final void scheduleRotateIn(int seconds)
    {
        this.logTag();
        String message = "Will call rotateAd() in " + seconds + " seconds.";
		pendingTask = executor.schedule(new AdRotateTask(AdLayout.this), seconds, TimeUnit.SECONDS);
	}
	
	/**
	 * Replaces the container's children with the new ad view, adds a close button when a position
	 * is set, moves nextRation into activeRation and queues an impression event.
	 */
	public final void pushSubView(ViewGroup subView)
    {
		RelativeLayout layout = (RelativeLayout) this.layoutRef.get();
		if (layout == null)
        {
			return;
		}

		layout.removeAllViews();
		
		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// A view not yet measured has width 0, so it gets the ad's full pixel size instead of
		// wrap_content.
		if (subView.getWidth() == 0)
        {
			width = this.adWidthPx();
			height = this.adHeightPx();
		}
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams( width, height );
		
		// align the ad banner to the type selected
		switch (this.adPosition) {
		// Outer positions push the ad to the side away from the close button; every other position
		// centres it.
		case OuterLeft:
			adParams.addRule( RelativeLayout.CENTER_VERTICAL );
			adParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
			break;
		case OuterRight:
			adParams.addRule( RelativeLayout.CENTER_VERTICAL );
			adParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
			break;
		default:
			adParams.addRule( RelativeLayout.CENTER_IN_PARENT );
			break;
		}

		// A fixed id lets the close button's layout rules anchor to the ad view.
		subView.setId( 0x7FEDFEED );
        
		// add the subview to layout
		layout.addView(subView, adParams);
		
		Context context = (Context) this.activityRef.get();
		if (context != null && this.adPosition != AdPosition.None) {
			
			if (this.nextRation != null) {
				this.ecpm = nextRation.ecpm;
			} else {
				this.ecpm = 0;
			}
			this.randomValue = Math.random();
			
			// Inner positions, whose button is aligned to an edge of the ad, use a round shape;
			// the rest use a rectangle.
			ButtonShape closeShape = ButtonShape.Rect;
			switch (this.adPosition) {
			case InnerLeft:
			case InnerRight:
				closeShape = ButtonShape.Round;
				break;
			}
			
			this.closeButton = new CloseButtonView(context, closeShape);
			this.closeButton.setOnClickListener( new AdCloseListener(this) );
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
			switch (this.adPosition) {
			case OuterLeft:
				closeParams.addRule( RelativeLayout.LEFT_OF, subView.getId() );
				break;
			case OuterRight:
				closeParams.addRule( RelativeLayout.RIGHT_OF, subView.getId() );
				break;
			case InnerLeft:
				closeParams.addRule( RelativeLayout.ALIGN_LEFT, subView.getId() );
				break;
			case InnerRight:
				closeParams.addRule( RelativeLayout.ALIGN_RIGHT, subView.getId() );
				break;
			default:
				break;
			}
			closeParams.addRule( RelativeLayout.CENTER_VERTICAL, subView.getId() );
			layout.addView(closeButton, closeParams);
		}

        this.logTag();
        logStatus("pushSubView 1");
        this.activeRation = nextRation;
        this.nextRation = activeScript.first(context);

        if (activeRation != null) {
            AdEventTask eventTask = new AdEventTask(activityRef,"ZzcsAdImpression",this.activeRation.name, this.label);
            executor.schedule(eventTask,0,TimeUnit.SECONDS);
		}
        logStatus("pushSubView 2");
	}

	public final void setListener(AdListener2 listener)
    {
		this.listener = listener;
	}
	
	public final void scheduleNextRotate()
    {
		this.logTag();
        String message = "Will call rotateAd() in " + activeScript.interval + " seconds";
		pendingTask = executor.schedule(new AdRotateTask(AdLayout.this), activeScript.interval, TimeUnit.SECONDS);
	}
	
	/**
	 * Records the script interval in milliseconds, e.g. 30 s as 30000, with DeviceInfo; nothing is
	 * recorded without an activity or a script.
	 */
	public final void startAdTimer()
	{
		Context context = (Context) AdLayout.this.activityRef.get();
		if (context != null && activeScript != null) {
			DeviceInfo.recordTick(context, activeScript.interval * 1000);
		}
	}
	
	/**
	 * Moves to the next ration of the current script and posts a refresh for it to the UI thread.
	 */
	public final void rollover()
	{
		Context context = (Context) AdLayout.this.activityRef.get();

        logStatus("rollover 1");
        // A second rollover at the placeholder ends the script: with nextRation and activeScript
        // null, the refresh schedules a rotation that polls a new script.
        if (nextRation == placeholderRation) {
            this.nextRation = null;
            activeScript = null;
        } else {
            // A null next ration becomes the placeholder, so the end is only acted on at the
            // following rollover.
            this.nextRation = activeScript.next(context);
            if (this.nextRation == null) {
                this.nextRation = placeholderRation;
            }
        }
        logStatus("rollover 2");
		this.handler.post(new AdRefreshTask(AdLayout.this));
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public final String getLabel() {
	    return this.label;
    }

    public final void notifyAdReady()
    {
        this.randomValue = 2.0;
        if (this.listener != null) {
            this.listener.onAdReady();
        }
    }

    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean touchingLayout = true;
		// Only while the close button is attached is its hit rectangle checked; touches inside it
		// are not reported as clicks.
		if (this.closeButton != null && this.indexOfChild( this.closeButton ) != -1) {
			
		    // touches on the close button are not counted as ad clicks
		    Rect closeFrame = new Rect();
		    this.closeButton.getHitRect( closeFrame );
		    touchingLayout = !closeFrame.contains( (int) ev.getX(), (int) ev.getY() );
		}
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
            this.logTag();
			if (this.activeRation != null && touchingLayout) {
                if (this.activeRation != null) {
                    AdEventTask task = new AdEventTask(activityRef, "ZzcsAdClick", this.activeRation.name,this.label);
                    executor.schedule(task, 0, TimeUnit.SECONDS);
                }
			}
			break;
		case MotionEvent.ACTION_UP:
            this.logTag();
			if (this.activeRation != null && touchingLayout) {
                if (this.activeRation != null) {
                    AdEventTask task = new AdEventTask(activityRef, "ZzcsAdClickUp", this.activeRation.name, this.label);
                    executor.schedule(task, 0, TimeUnit.SECONDS);
                }
			}
		}

		return false;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
		int widthMax = MeasureSpec.getSize(widthMeasureSpec);
		int heightMax = MeasureSpec.getSize(heightMeasureSpec);

		Context context = this.getContext();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		////////// WIDTH
		int widthDp;
		// Width in dp: 300 for Rect, else 728 on tablets and 320 on phones, plus 30 for outer
		// positions to hold the close button.
		switch (this.adType) {
		case Rect:
			widthDp = 300;
			break;
		default:
			widthDp = AdUtils.isTablet(context) ? 728 : 320;
			break;
		}
		// outer positions leave room for the close button
		switch (this.adPosition) {
		case OuterLeft:
		case OuterRight:
			widthDp += 30;
			break;
		default:
			break;
		}
		// Example: a phone banner at OuterLeft with density 2 gives (320 + 30) × 2 = 700 px,
		// lowered to the parent's size if that is smaller.
		int widthPx = Math.min((int) (widthDp * metrics.density), widthMax);

		////////// HEIGHT
		int heightDp;
		switch (this.adType) {
		case Rect:
			heightDp = 250;
			break;
		default:
			heightDp = AdUtils.isTablet(context) ? 90 : 50;
			break;
		}
		int heightPx = Math.min((int) (heightDp * metrics.density), heightMax);

		super.onMeasure(MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.AT_MOST), 
						MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.AT_MOST));
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility)
    {
		if (visibility == VISIBLE) {
			this.running = true;
			
			// check if we're not already loading
			if (!this.loading) {

				// Marked before queuing so that a second visible event does not start a second
				// cycle.
				this.loading = true;
				
				// check if we do NOT have rations
				if (!this.rationManager.hasRations()) {
					scheduleRotate();
				} 
				
				// otherwise restart the initialization immediately
				else {
					pendingTask = executor.schedule(new AdInitTask(AdLayout.this), 0, TimeUnit.SECONDS);
				}
			}
		}
		
		// cancel the fetching or refreshing of any new ads on behalf of this activity
		else {
			// Rotation and init tasks see this at their next run, clear loading and stop
			// rescheduling.
			this.running = false;
		}
	}

	// ad width in pixels for the parent activity
	private int adWidthPx()
    {
		Activity activity = (Activity) this.activityRef.get();
		if (activity == null) {
			return 0;
		}
		// Rect ads are 300 dp wide, as in onMeasure; banners follow the device.
		double widthDp = this.adType == AdType.Rect ? 300 : AdUtils.isTablet(activity) ? 728 : 320;
		// Unlike onMeasure this adds no room for the close button: a phone banner at density 1.5
		// gives 320 × 1.5 = 480 px.
		return (int) (AdUtils.getDensity(activity) * widthDp);
	}

	// ad height in pixels for the parent activity
	private int adHeightPx()
    {
		Activity activity = (Activity) this.activityRef.get();
		if (activity == null) {
			return 0;
		}
		int heightDp;
		switch (this.adType) {
		case Rect:
			heightDp = 250;
			break;
		default:
			heightDp = AdUtils.isTablet(activity) ? 90 : 50;
			break;
		}
		return (int) (heightDp * AdUtils.getDensity(activity));
	}
	
}
