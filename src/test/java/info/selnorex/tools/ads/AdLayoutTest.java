package info.selnorex.tools.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import info.selnorex.tools.ad.adapter.CustomAdapter;
import info.selnorex.tools.ad.adapter.GoogleAdapter;
import info.selnorex.tools.ad.adapter.RotateDefaultAdapter;
import info.selnorex.tools.ad.view.DefaultBannerAd;
import info.selnorex.tools.ad.view.DefaultNoNetworkAd;
import info.selnorex.tools.ad.view.DrawableAd;
import info.selnorex.tools.ad.view.WebAdView;
import info.selnorex.tools.config.ConfigLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLayoutTest {
	static final File SERVER = new File("src/test/resources/ads/server");

	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final List<AdLayout> slots = new ArrayList<AdLayout>();
	int pushed;
	int ready;

	@After
	public void stopSlots() {
		for (AdLayout slot : slots) {
			slot.executor.shutdownNow();
		}
	}

	/** A slot as the app makes one: the activity's content, with a listener counting its calls. */
	AdLayout slot(AdType type, AdPosition position) {
		AdLayout slot = new AdLayout(activity, type, "test", position);
		slot.setListener(new AdListener2() {
			public void onAdPushed() {
				pushed++;
			}

			public void onAdReady() {
				ready++;
			}
		});
		activity.setContentView(slot);
		slots.add(slot);
		return slot;
	}

	/** Stores a config reply (quotes written as ') as fetched just now, so requests in the minute get it. */
	void storeConfig(String json) {
		activity.getSharedPreferences("zzcs_tools_" + activity.getPackageName(), 0).edit()
				.putString("server_data", json.replace('\'', '"'))
				.putLong("last_update", System.currentTimeMillis()).commit();
	}

	/**
	 * Runs the main looper until done; the slot's executor and AsyncTasks run on their own threads.
	 * The limit is over the slot's own 60 s wait for a config reply.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 7000 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(done.call());
	}

	@Test
	public void bannerRollsPastInmobiAndAdmobToCustomImageWhoseClickOpensItsLink() throws Exception {
		stubs.ContentServer server = stubs.ContentServer.start(SERVER);
		AdLayout banner;
		try {
			ConfigLoader.reset(activity);
			banner = slot(AdType.Banner, AdPosition.None);
			waitFor(() -> pushed == 1);
			assertTrue(server.requests.contains("GET cdn.example/ad.png"));
		} finally {
			server.stop();
		}
		View ad = banner.getChildAt(0);
		assertTrue(ad instanceof DrawableAd);
		assertEquals(1, banner.getChildCount());
		// The stand-ins failed in the script's order: inmobi, admob, then custom.
		assertTrue(banner.previousAdapter instanceof GoogleAdapter);
		assertEquals("custom", banner.activeRation.name);
		assertTrue(banner.pendingTask.getDelay(TimeUnit.SECONDS) > 25);

		ad.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://m.promo.example/x", opened.getDataString());
		assertEquals(1, ready);
	}

	@Test
	public void rectShowsWebPageThenBundledBannerInScriptOrder() throws Exception {
		stubs.ContentServer server = stubs.ContentServer.start(SERVER);
		try {
			ConfigLoader.reset(activity);
			AdLayout rect = slot(AdType.Rect, AdPosition.None);
			Field view = CustomAdapter.class.getDeclaredField("adView");
			view.setAccessible(true);
			waitFor(() -> rect.currentAdapter != null && view.get(rect.currentAdapter) != null);
			WebAdView page = (WebAdView) view.get(rect.currentAdapter);
			WebView web = (WebView) page.getChildAt(0);
			assertEquals("http://cdn.example/ad.html", shadowOf(web).getLastLoadedUrl());
			assertEquals(0, pushed);
			// Robolectric's WebView loads nothing: it tells the page's client that the page is done.
			shadowOf(web).getWebViewClient().onPageFinished(web, "http://cdn.example/ad.html");
			waitFor(() -> pushed == 1);
			assertEquals(page, rect.getChildAt(0));
			assertEquals(View.VISIBLE, web.getVisibility());
			// pushed before it was laid out: the rect size, 300 dp wide
			assertEquals((int) (300 * activity.getResources().getDisplayMetrics().density), page.getLayoutParams().width);

			// The first script's time is 1 s; then the second script's ration follows.
			waitFor(() -> pushed == 2);
			assertTrue(rect.getChildAt(0) instanceof DefaultBannerAd);
		} finally {
			server.stop();
		}
	}

	@Test
	public void aWebAdWhosePageFailedStaysHidden() {
		WebAdView page = new WebAdView(activity, "http://cdn.example/ad.html", false);
		WebView web = (WebView) page.getChildAt(0);
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no network", "http://cdn.example/ad.html");
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://cdn.example/ad.html");
		assertEquals(View.GONE, web.getVisibility());
	}

	@Test
	public void withoutServerFailedRationsRollOverToNoNetworkPictureOrJustAWait() throws Exception {
		// No stored reply: the built-in default config, whose first script is inmobi then admob.
		ConfigLoader.reset(activity);
		AdLayout banner = slot(AdType.Banner, AdPosition.None);
		waitFor(() -> pushed == 1);
		assertTrue(banner.getChildAt(0) instanceof DefaultNoNetworkAd);
		assertTrue(banner.previousAdapter instanceof GoogleAdapter);
		banner.executor.shutdownNow();

		storeConfig("{'config':{'ShowDefaultAd':false,'DefaultAdRefresh':7},"
				+ "'ads':{'banner':[{'time':30,'repeat':1,'ration':[{'name':'admob','key':'A','params':{},'configs':{}}]}]}}");
		AdLayout waiting = slot(AdType.Banner, AdPosition.None);
		waitFor(() -> waiting.currentAdapter instanceof RotateDefaultAdapter);
		assertEquals(0, waiting.getChildCount());
		assertEquals(1, pushed);
		long delay = waiting.pendingTask.getDelay(TimeUnit.MILLISECONDS);
		assertTrue("" + delay, delay > 5000 && delay <= 7000);
	}

	@Test
	public void closeButtonRemovesAdAndNextAdComesAfterReloadInterval() throws Exception {
		storeConfig("{'config':{'reload':4},'ads':{'banner':["
				+ "{'time':600,'repeat':1,'ration':[{'name':'custom','key':'A','params':{},'configs':{'reload':2}}]},"
				+ "{'time':600,'repeat':1,'ration':[{'name':'custom','key':'B','params':{},'configs':{}}]}]}}");
		ConfigLoader.reset(activity);
		AdLayout banner = slot(AdType.Banner, AdPosition.OuterRight);
		waitFor(() -> pushed == 1);
		assertEquals(2, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof DefaultBannerAd);
		assertTrue(banner.getChildAt(1) instanceof CloseButtonView);

		// The ration's own reload (2 s) comes before the config's (4 s).
		banner.getChildAt(1).performClick();
		assertEquals(0, banner.getChildCount());
		long delay = banner.pendingTask.getDelay(TimeUnit.MILLISECONDS);
		assertTrue("" + delay, delay > 1500 && delay <= 2000);
		waitFor(() -> pushed == 2);
		assertEquals("B", banner.activeRation.key);
		assertEquals(2, banner.getChildCount());

		banner.getChildAt(1).performClick();
		assertEquals(0, banner.getChildCount());
		delay = banner.pendingTask.getDelay(TimeUnit.MILLISECONDS);
		assertTrue("" + delay, delay > 3500 && delay <= 4000);
	}
}
