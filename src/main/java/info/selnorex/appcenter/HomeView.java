/*
 * Lays out HomeItemView children at their own bounds, shifted right by a centring offset, and
 * scrolls them vertically in response to drags. onInterceptTouchEvent decides when a drag starts.
 * onTouchEvent moves targetScrollY on each move and hands the release velocity to a FlingRunnable.
 * computeScroll runs on each invalidation: it either follows the Scroller or eases the real scroll
 * position toward targetScrollY. touchState, targetScrollY, lastTouchY, lastFrameTime and the
 * velocity tracker are shared across these callbacks, so they must stay consistent between them.
 */
package info.selnorex.appcenter;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class HomeView extends FrameLayout {
	
	/**
	 * touchState moves from rest to scrolling once a vertical drag passes the slop, and to
	 * flinging on release with a velocity.
	 */
	static final int TOUCH_STATE_REST = 0;
	static final int TOUCH_STATE_SCROLLING = 1;
	static final int TOUCH_STATE_FLINGING = 2;
	
	/**
	 * Negative because log(0.75) is below zero, so exp(dt / FLING_DECAY) equals 0.75 raised to
	 * dt/0.016 and shrinks as dt grows.
	 */
	private static final float FLING_DECAY = (float)(0.016 / Math.log(0.75));
	private float horizontalOffset = 0.0f;
	private int maxFlingVelocity;
	/**
	 * -1 means no page change is waiting to be applied when the scroller finishes.
	 */
	private int pendingPage = -1;
	private FlingRunnable flinger;
	private Scroller scroller;
	private int currentPage;
	private VelocityTracker velocityTracker;
	private float lastFrameTime;
	private float targetScrollY;
	private float lastTouchX;
	private float lastTouchY;
	private int touchSlop;
	private boolean longPressPending = true;
	int touchState = TOUCH_STATE_REST;
	
	public HomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Centres a block 480*densityDpi/240 px wide; for example, widthPixels 1080 at densityDpi
		// 480 gives (1080 - 960) / 2 = 60.
		horizontalOffset = (dm.widthPixels - 480.0f*dm.densityDpi/240.0f)/2;
		scroller = new Scroller(context);
		currentPage = 0;
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		// The bottom padding feeds the bottom-limit test in onTouchEvent.
		setPadding(0, 0, 0, 10);
	}
	
	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
	
	/**
	 * The tracker is created lazily and is released on up or cancel, so each gesture starts with
	 * fresh samples.
	 */
	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}
	
	@Override
	public void computeScroll() {
		if(scroller.computeScrollOffset()) {
			targetScrollY = scroller.getCurrX();
			scrollTo(getScrollX(), (int)targetScrollY);
			lastFrameTime = System.nanoTime() / 1000000000.0f;
			postInvalidate();
		} else {
			// Wraps out-of-range pages to the other end, then clamps as well. With zero children
			// the clamp still yields 0.
			if (pendingPage != -1) {
				if (pendingPage >= getChildCount())
					pendingPage = 0;
				else if (pendingPage < 0)
					pendingPage = getChildCount() - 1;
				currentPage = Math.max(0, Math.min(pendingPage, getChildCount() - 1));
				pendingPage = -1;
				return;
			}
			// Easing only runs while dragging; at rest or while flinging nothing more happens
			// here.
			if (touchState != TOUCH_STATE_SCROLLING) return;
			// Ease the scroll position towards the target
			float now = System.nanoTime() / 1000000000.0f;
			// For example, 32 ms since the last frame gives 0.75^2 = 0.5625 of the remaining
			// distance.
			float decay = (float)Math.exp((now - lastFrameTime) / FLING_DECAY);
			float remaining = targetScrollY - getScrollY();
			scrollBy(0, (int) (decay * remaining));
			lastFrameTime = now;
			// Frames keep being requested only while more than one pixel remains.
			if (remaining > 1.0f || remaining < -1.0f)
				postInvalidate();
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean handled;
		int action = ev.getAction();
		// Once a drag is active, moves are claimed without being sampled again here.
		if (action == MotionEvent.ACTION_MOVE && touchState != TOUCH_STATE_REST) {
			handled = true;
		} else {
			trackVelocity(ev);
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Remember location of down touch
				lastTouchX = ev.getX();
				lastTouchY = ev.getY();
				longPressPending = true;

				// Check whether we can scroll immediately
				touchState = (scroller.isFinished()) ? TOUCH_STATE_REST
						: TOUCH_STATE_SCROLLING;
				break;

			case MotionEvent.ACTION_MOVE:
				float x = ev.getX();
				float y = ev.getY();

				// Locked into intercepting touch events if user has scrolled
				// far enough
				int dx = (int) Math.abs( x - lastTouchX);
				int dy = (int) Math.abs( y - lastTouchY);
				// Only vertical travel starts scrolling; horizontal travel past the slop just
				// cancels the long press.
				boolean xMoved = dx > touchSlop;
				boolean yMoved = dy > touchSlop;
				if (xMoved || yMoved) {
					// Scroll if the user moved far enough along the Y axis
					if (yMoved) {
						touchState = TOUCH_STATE_SCROLLING;
						lastTouchY = y;
						// Starting the target at the current scroll makes the first eased frame
						// move nothing.
						targetScrollY = getScrollY();
						lastFrameTime = System.nanoTime() / 1000000000.0f;
					}

					// Either way, cancel any pending longpress
					if (longPressPending) {
						longPressPending = false;
						getChildAt(currentPage).cancelLongPress();
					}
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
				// Release the drag
				touchState = TOUCH_STATE_REST;
				longPressPending = false;
				recycleVelocityTracker();
				break;
			default:
				break;
			}

			// Returning true steals the gesture from the children.
			handled = touchState != TOUCH_STATE_REST;
		}
		return handled;	
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		for (int i = 0; i < this.getChildCount(); i++) {
			// Every child must be a HomeItemView, or this cast throws.
			HomeItemView childView = (HomeItemView) this.getChildAt(i);
			Rect rect = childView.getBounds();
			childView.layout((int) horizontalOffset + rect.left,
					rect.top,
					(int) horizontalOffset + rect.right,
					rect.bottom);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		trackVelocity(event);
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			this.setDrawingCacheEnabled(true);
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			int childCount = this.getChildCount();
			if ((touchState == TOUCH_STATE_SCROLLING && childCount > 0)) {
				// Velocity is in pixels per second, capped at the scaled maximum.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (flinger == null) flinger = new FlingRunnable(this);
				flinger.fling(velocity);
				touchState = TOUCH_STATE_FLINGING;
			}
			// A release from a non-scrolling state returns to rest, while a fling keeps its state.
			if (touchState != TOUCH_STATE_FLINGING) touchState = TOUCH_STATE_REST;
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState != TOUCH_STATE_SCROLLING) break;
			float y = event.getY();
			float offsetY = lastTouchY - y;
			
			// Reached top
			final boolean topFlag = getScrollY() < 0 && offsetY < 0.0f; 
			
			// Reached bottom
			final boolean bottomFlag = getScrollY() > getChildAt(this.getChildCount()-1).getBottom()+getPaddingBottom()-this.getHeight() && offsetY > 0.0f;
			
			// Clamping offsetY stops dragging past the top, or past the last child's bottom plus
			// padding minus the view height.
			if(topFlag || bottomFlag) {
				offsetY = 0.0f; 
			}
			lastTouchY = y;

			if (offsetY != 0.0f) {
				// The target accumulates finger travel, and computeScroll then eases the real
				// position toward it.
				targetScrollY = offsetY + targetScrollY;
				lastFrameTime = System.nanoTime() / 1000000000.0f;
				invalidate();
			} else {
				// Shows the scroll bars even when the drag is blocked at an edge.
				awakenScrollBars();
			}
			break;
		default:
			break;
		}
		
		return true;
	}
	
}
