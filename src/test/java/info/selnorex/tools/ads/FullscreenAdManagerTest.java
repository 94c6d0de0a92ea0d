package info.selnorex.tools.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import info.selnorex.tools.ad.full.AdmobAdapter;
import info.selnorex.tools.ad.full.InmobiAdapter;
import info.selnorex.tools.ad.model.AdRationData;
import info.selnorex.tools.config.ConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullscreenAdManagerTest {

	@Test
	public void loadsFullscreenRationsAndWithStandInsThatNeverFillShowsNone() throws Exception {
		stubs.ContentServer server = stubs.ContentServer.start(AdLayoutTest.SERVER);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FullscreenAdManager manager;
		try {
			ConfigLoader.reset(activity);
			manager = FullscreenAdManager.getInstance(activity);
			manager.start(activity);
			// The cycle ends after the config's 2 s when no ad is ready.
			AdLayoutTest.waitFor(() -> !manager.started.get());
		} finally {
			server.stop();
		}
		assertEquals(3, manager.rationConfig.rations.size());
		AdRationData admob = (AdRationData) manager.rationConfig.rations.get(0);
		AdRationData inmobi = (AdRationData) manager.rationConfig.rations.get(1);
		AdRationData custom = (AdRationData) manager.rationConfig.rations.get(2);
		assertEquals(2, inmobi.priority);
		assertEquals(AdmobAdapter.class, admob.adapter.getClass());
		assertEquals(InmobiAdapter.class, inmobi.adapter.getClass());
		assertFalse(admob.adapter.ready || inmobi.adapter.ready);
		// "custom" has no fullscreen loader: it is skipped.
		assertNull(custom.adapter);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
