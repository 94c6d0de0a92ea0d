package info.selnorex.appcenter;

import android.widget.Scroller;

/**
 * Drives a vertical fling on HomeView by posting itself each frame until the scroller finishes or
 * the content edge is hit.
 */
final class FlingRunnable implements Runnable {
	private final Scroller scroller;
	private int lastOffset;
	final HomeView view;

	FlingRunnable(HomeView homeView) {
		view = homeView;
		scroller = new Scroller(homeView.getContext());
	}

	private void stopScroll() {
		view.touchState = HomeView.TOUCH_STATE_REST;
		view.removeCallbacks(this);
	}

	/**
	 * The scroller runs on a virtual axis. Negative velocities start it at Integer.MAX_VALUE so
	 * that the position never goes below zero. Only the frame-to-frame difference matters.
	 */
	final void fling(int velocity) {
		int startY = 0;
		if (velocity < 0) {
			startY = Integer.MAX_VALUE;
		}
		lastOffset = startY;
		scroller.fling(0, startY, 0, velocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
		view.touchState = HomeView.TOUCH_STATE_FLINGING;
		view.post(this);
	}

	@Override
	public final void run() {
		// Stops doing work once touchState has left TOUCH_STATE_FLINGING, for example when a touch
		// cancels the fling.
		switch (view.touchState) {
		case HomeView.TOUCH_STATE_FLINGING: {
			if (view.getChildCount() == 0) {
				stopScroll();
				break;
			}
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastOffset - currY;
			// maxScrollY is the largest scrollY at which the last child's bottom plus the bottom padding
			// is still visible. It is clamped at 0 when the content fits.
			int maxScrollY = view.getChildAt(view.getChildCount() - 1).getBottom() + view.getPaddingBottom() - view.getHeight();
			if (maxScrollY <= 0)
				maxScrollY = 0;
			boolean overfling = false;
			int scrolly = view.getScrollY();
			int y = scrolly + delta;
			// The step is clamped to stay between 0 and maxScrollY, and reaching either edge ends the
			// fling.
			if (y < 0) {
				delta = 0 - view.getScrollY();
				overfling = true;
			} else if (y > maxScrollY) {
				delta = maxScrollY - view.getScrollY();
				overfling = true;
			}
			view.scrollBy(0, delta);
			if (more && !overfling) {
				view.invalidate();
				lastOffset = currY;
				view.post(this);
				break;
			}
			stopScroll();
			break;
		}
		default:
			break;
		}
	}
}
