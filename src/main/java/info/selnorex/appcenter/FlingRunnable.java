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
		// 0: at rest
		view.touchState = 0;
		view.removeCallbacks(this);
	}

	/**
	 * The scroller runs on a virtual axis. Negative velocities start it at Integer.MAX_VALUE so
	 * that the position never goes below zero. Only the frame-to-frame difference matters.
	 */
	final void fling(int velocity) {
		int offsetX = 0;
		if (velocity < 0) {
			offsetX = 0x7fffffff;
		}
		lastOffset = offsetX;
		scroller.fling(0, offsetX, 0, velocity, 0, 0x7fffffff, 0, 0x7fffffff);
		// 2: flinging
		view.touchState = 2;
		view.post(this);
	}

	@Override
	public final void run() {
		// Stops doing work once touchState has left 2, for example when a touch cancels the fling.
		switch (view.touchState) {
		case 2: {
			if (view.getChildCount() == 0) {
				stopScroll();
				break;
			}
			Scroller scroller1 = scroller;
			boolean more = scroller1.computeScrollOffset();
			int currY = scroller1.getCurrY();
			int d = lastOffset - currY;
			// f is the largest scrollY at which the last child's bottom plus the bottom padding is
			// still visible. It is clamped at 0 when the content fits.
			int f = view.getChildAt(view.getChildCount() - 1).getBottom() + view.getPaddingBottom() - view.getHeight();
			if (f <= 0)
				f = 0;
			boolean overfling = false;
			int scrolly = view.getScrollY();
			int y = scrolly + d;
			// The step is clamped to stay between 0 and f, and reaching either edge ends the
			// fling.
			if (y < 0) {
				d = 0 - view.getScrollY();
				overfling = true;
			} else if (y > f) {
				d = f - view.getScrollY();
				overfling = true;
			}
			view.scrollBy(0, d);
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
