package info.selnorex.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsNotifyActivityTest {

	/** Nothing in the app starts this screen: it is started directly. */
	@Test
	public void spinnerSwallowsKeysAndFinishesAfterDefault2000ms() {
		System.clearProperty("umeng.params");
		AdsNotifyActivity a = Robolectric.buildActivity(AdsNotifyActivity.class).setup().get();
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		ProgressBar spinner = (ProgressBar) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertTrue(spinner.isIndeterminate());
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(a.isFinishing());
	}

	@Test
	public void onlineAdsShowTimeSetsTheDelay() {
		System.setProperty("umeng.params", "src/test/resources/game/umeng.properties");
		try {
			AdsNotifyActivity a = Robolectric.buildActivity(AdsNotifyActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			assertFalse(a.isFinishing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertTrue(a.isFinishing());
		} finally {
			System.clearProperty("umeng.params");
		}
	}
}
