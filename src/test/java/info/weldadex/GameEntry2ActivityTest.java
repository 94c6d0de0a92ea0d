package info.weldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import info.selnorex.ads.GameActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.com.com.sns.gdp.superbomberman4.R;

@RunWith(RobolectricTestRunner.class)
public class GameEntry2ActivityTest {

	/** Runs the launcher through its splash, as a device would, until it waits for a touch. */
	static GameEntry2Activity startLauncher() throws Exception {
		new File("/data/data/com.com.com.sns.gdp.superbomberman4/files").mkdirs();
		GameEntry2Activity activity = Robolectric.buildActivity(GameEntry2Activity.class).setup().get();
		// The bar fills against the wall clock over 15 s, while the files are copied in the background.
		TextView status = (TextView) activity.findViewById(R.id.init_status);
		for (int i = 0; i < 250 && !"TOUCH THE SCREEN TO CONTINUE".contentEquals(status.getText()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return activity;
	}

	@Test
	public void launcherReachesTouchToContinueAndATapStartsTheGame() throws Exception {
		GameEntry2Activity activity = startLauncher();
		TextView status = (TextView) activity.findViewById(R.id.init_status);
		assertEquals("TOUCH THE SCREEN TO CONTINUE", status.getText().toString());

		activity.findViewById(R.id.gameentry_frame).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		while (started != null && !GameActivity.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(started);
		assertEquals(3, started.getIntExtra("pkgtype", 0));
	}
}
