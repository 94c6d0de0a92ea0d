package com.renvalin.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.com.com.sns.gdp.superbomberman4.R;
import com.renvalin.flash.swf.SwfHeader;
import com.renvalin.flashinputs.FlashInputView;
import com.renvalin.flashinputs.KeyCodeTable;
import com.renvalin.flashinputs.VirtualKeyLayout;

import info.selnorex.tools.ads.AdLayout;
import info.selnorex.tools.ads.AdListener2;
import info.weldadex.GameEntry2Activity;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FlashPlayerActivityTest {

	static final String APK = "flashgame";
	final Context app = RuntimeEnvironment.getApplication();

	/** Screens a test opened. */
	final List<Object> screens = new ArrayList<Object>();

	<T extends android.app.Activity> T open(ActivityController<T> c) {
		screens.add(c.get());
		return c.get();
	}

	/** Stops the screens' ad slots and key repeaters, whose threads would run on into later tests. */
	@After
	public void tearDown() throws Exception {
		System.clearProperty("umeng.params");
		for (Object screen : screens)
			for (Field f : screen.getClass().getDeclaredFields()) {
				f.setAccessible(true);
				Object v = f.get(screen);
				if (v instanceof AdLayout)
					((AdLayout) v).executor.shutdownNow();
				if (v instanceof FlashInputView)
					((FlashInputView) v).onPause();
			}
	}

	/** Online params of the Umeng stand-in, as key, value pairs. */
	static void params(String... kv) throws Exception {
		File f = File.createTempFile("umeng", ".properties");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		for (int i = 0; i < kv.length; i += 2)
			w.write(kv[i] + "=" + kv[i + 1] + "\n");
		w.close();
		System.setProperty("umeng.params", f.getPath());
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The ad library's stored server reply lists no ads, so no ad arrives unless a test pushes one. */
	static void noAds() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("zzcs_tools_" + app.getPackageName(), 0).edit().putLong("last_update", System.currentTimeMillis())
				.putString("server_data", "{\"ads\":{}}").commit();
	}

	/** The entry screen's own step makes the game folder from the packaged assets. */
	static void prepareGameFolder() throws Exception {
		noAds();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RomPaths.screenWidth = 800;
		RomPaths.screenHeight = 480;
		GameEntry2Activity entry = Robolectric.buildActivity(GameEntry2Activity.class).get();
		for (String[] f : new String[][] { { "context", null }, { "apkId", APK } }) {
			Field field = GameEntry2Activity.class.getDeclaredField(f[0]);
			field.setAccessible(true);
			field.set(entry, f[1] == null ? entry : f[1]);
		}
		Method prepare = GameEntry2Activity.class.getDeclaredMethod("prepareFlashPlayer");
		prepare.setAccessible(true);
		prepare.invoke(entry);
	}

	ActivityController<FlashPlayerActivity> startPlayer() throws Exception {
		prepareGameFolder();
		Intent intent = new Intent(Intent.ACTION_VIEW).setClass(app, FlashPlayerActivity.class);
		ActivityController<FlashPlayerActivity> c = Robolectric.buildActivity(FlashPlayerActivity.class, intent.putExtra("apkid", APK));
		open(c);
		return c.setup();
	}

	/** The player's own windows (banner, key overlay), as the window manager holds them. */
	static <T extends View> T window(Class<T> type) {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (type.isInstance(v))
				return type.cast(v);
		return null;
	}

	static String page(FlashPlayerActivity a) {
		String url = shadowOf(a.webView).getLastLoadedUrl();
		return url.substring(url.lastIndexOf('/') + 1);
	}

	static void back(android.app.Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Plays the WebView engine, recording the key events that the player hands to its WebView. */
	static List<KeyEvent> recordKeys(WebView webView) throws Exception {
		List<KeyEvent> keys = new CopyOnWriteArrayList<KeyEvent>();
		Field f = WebView.class.getDeclaredField("mProvider");
		f.setAccessible(true);
		WebViewProvider engine = (WebViewProvider) f.get(webView);
		WebViewProvider.ViewDelegate views = engine.getViewDelegate();
		ClassLoader cl = WebViewProvider.class.getClassLoader();
		Object recorder = Proxy.newProxyInstance(cl, new Class[] { WebViewProvider.ViewDelegate.class }, (p, m, args) -> {
			if (m.getName().equals("dispatchKeyEvent"))
				keys.add((KeyEvent) args[0]);
			return m.invoke(views, args);
		});
		f.set(webView, Proxy.newProxyInstance(cl, new Class[] { WebViewProvider.class },
				(p, m, args) -> m.getName().equals("getViewDelegate") ? recorder : m.invoke(engine, args)));
		return keys;
	}

	/** Activities started since the last call. */
	List<Intent> started() {
		List<Intent> list = new ArrayList<Intent>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			list.add(i);
		return list;
	}

	// ---- the overlay's host: surface size, renderer callbacks on a GL thread, touches ----

	/** The threads that deleted textures. */
	static final List<Thread> deleters = new java.util.concurrent.CopyOnWriteArrayList<Thread>();

	static final GL10 gl = (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class[] { GL11.class }, (p, m, args) -> {
		if (m.getName().equals("glGenTextures"))
			((int[]) args[1])[0] = 1;
		if (m.getName().equals("glDeleteTextures"))
			deleters.add(Thread.currentThread());
		Class<?> r = m.getReturnType();
		return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
	});

	static FlashInputView overlay() {
		FlashInputView view = window(FlashInputView.class);
		view.surfaceChanged(view.getHolder(), PixelFormat.TRANSLUCENT, 800, 480);
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, 800, 480);
		return view;
	}

	static void frame(FlashInputView view) throws Throwable {
		Throwable[] failed = { null };
		Thread t = new Thread(() -> {
			try {
				view.onDrawFrame(gl);
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		t.start();
		t.join();
		if (failed[0] != null)
			throw failed[0];
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(FlashInputView view, int action, android.graphics.Point p) {
		long now = SystemClock.uptimeMillis();
		// the view claims each gesture, so the rest of it reaches the view too
		assertTrue(view.onTouchEvent(MotionEvent.obtain(now, now, action, p.x, p.y, 0)));
	}

	static void tap(FlashInputView view, android.graphics.Point p) throws Throwable {
		touch(view, MotionEvent.ACTION_DOWN, p);
		frame(view);
		touch(view, MotionEvent.ACTION_UP, p);
		frame(view);
	}

	// ---- jobs ----

	@Test
	public void playerLoadsPreparedGameWithBannerAndKeyOverlay() throws Exception {
		FlashPlayerActivity a = startPlayer().get();

		File html = new File(RomPaths.getRomPath(APK), "flash_scaled.html");
		assertEquals(Uri.fromFile(html).toString(), shadowOf(a.webView).getLastLoadedUrl());
		assertTrue(new String(Files.readAllBytes(html.toPath())).contains("src=\"flash.swf\""));
		assertTrue(a.webView instanceof FlashWebView);
		AdLayout banner = window(AdLayout.class);
		assertEquals("flash game topbanner", banner.getLabel());
		assertEquals(View.VISIBLE, banner.getVisibility());
		// the packaged config.xml has FlashKeys 21|22|19|20|54|52|31|62
		assertEquals(View.VISIBLE, window(FlashInputView.class).getVisibility());
		assertEquals(54, KeyCodeTable.keyCodeAt(11));
		assertEquals(62, KeyCodeTable.keyCodeAt(14));
	}

	@Test
	public void onScreenKeysReachTheWebView() throws Throwable {
		FlashPlayerActivity a = startPlayer().get();
		List<KeyEvent> got = recordKeys(a.webView);
		FlashInputView view = overlay();
		VirtualKeyLayout keys = view.getInputs();
		assertFalse(keys.buttonA.isEnabled());

		tap(view, KeyCodeTable.keyboardButtonPos); // the keyboard control shows the others
		assertTrue(keys.buttonA.isEnabled());

		got.clear();
		touch(view, MotionEvent.ACTION_DOWN, KeyCodeTable.buttonAPos);
		for (int i = 0; i < 5; i++) {
			Thread.sleep(80);
			frame(view);
		}
		touch(view, MotionEvent.ACTION_UP, KeyCodeTable.buttonAPos);
		Thread.sleep(200);
		frame(view);
		assertTrue("repeated downs: " + got, got.size() >= 2);
		for (int i = 0; i < got.size(); i++) {
			assertEquals(54, got.get(i).getKeyCode());
			assertEquals(i < got.size() - 1 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, got.get(i).getAction());
		}

		tap(view, KeyCodeTable.scaleButtonPos); // the scale control
		assertEquals("flash_normal.html", page(a));
		tap(view, KeyCodeTable.scaleButtonPos);
		assertEquals("flash_scaled.html", page(a));

		tap(view, KeyCodeTable.keyboardButtonPos);
		assertFalse(keys.buttonA.isEnabled());
		assertTrue(keys.keyboardButton.isEnabled());

		// pausing leaves the textures to the GL thread, away from the UI thread
		deleters.clear();
		view.onPause();
		for (int i = 0; i < 100 && deleters.isEmpty(); i++)
			Thread.sleep(20);
		assertFalse(deleters.isEmpty());
		assertFalse(deleters.contains(Thread.currentThread()));
	}

	@Test
	public void backOpensQuitPopupWithExitAndMore() throws Exception {
		params("MoreLink", "market://details?id=com.example.more");
		FlashPlayerActivity a = startPlayer().get();
		FlashInputView keys = window(FlashInputView.class);
		idleFor(5000);

		back(a);
		assertTrue(a.quitPopup.isShowing());
		View content = a.quitPopup.getContentView();
		assertEquals(a.quitAd, ((LinearLayout) content.findViewById(R.id.adv_view)).getChildAt(0));
		assertEquals(View.VISIBLE, content.findViewById(R.id.loading).getVisibility());
		assertEquals(View.GONE, keys.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		// no quit ad yet: the spinner gives way to Exit
		assertEquals(View.GONE, a.progressBar.getVisibility());
		assertEquals(View.VISIBLE, a.exitButton.getVisibility());

		started();
		a.moreButton.performClick();
		List<Intent> more = started();
		assertEquals(1, more.size());
		assertEquals(Intent.ACTION_VIEW, more.get(0).getAction());
		assertEquals("market://details?id=com.example.more", more.get(0).getDataString());

		back(a);
		assertFalse(a.quitPopup.isShowing());
		assertEquals(View.VISIBLE, keys.getVisibility());
		assertEquals(View.VISIBLE, window(AdLayout.class).getVisibility());

		back(a);
		a.exitButton.performClick();
		assertTrue(a.isFinishing());
		assertNull(window(AdLayout.class));
	}

	@Test
	public void leavingAfterAdReadyOpensMaskForAdsShowTime() throws Exception {
		params("AdsShowTime", "3000");
		ActivityController<FlashPlayerActivity> player = startPlayer();
		window(AdLayout.class).notifyAdReady();
		started();
		player.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();

		List<Intent> mask = started();
		assertEquals(1, mask.size());
		assertEquals(MaskActivity.class.getName(), mask.get(0).getComponent().getClassName());
		MaskActivity m = Robolectric.buildActivity(MaskActivity.class, mask.get(0)).setup().get();
		idleFor(2900);
		assertFalse(m.isFinishing());
		idleFor(200);
		assertTrue(m.isFinishing());
	}

	@Test
	public void destroyingPlayerPostsSuggestNotification() throws Exception {
		params("OpenSuggestApk", "on", "SuggestApkName", "com.example.suggest", "SuggestApk", "http://apps.example/suggest.apk",
				"SuggestNotification", "More games", "SuggestClickText", "Try HappyBay");
		startPlayer().pause().stop().destroy();

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10020);
		assertEquals("More games", n.tickerText.toString());
		View body = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("Try HappyBay", ((TextView) body.findViewById(R.id.suggest_notification_text)).getText().toString());
		started();
		n.contentIntent.send();
		Intent tap = started().get(0);
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("http://apps.example/suggest.apk", tap.getDataString());
	}

	@Test
	public void installFlashScreen() throws Exception {
		noAds();
		InstallFlashActivity a = open(Robolectric.buildActivity(InstallFlashActivity.class).setup());
		LinearLayout ads = (LinearLayout) a.findViewById(R.id.adv_container);
		assertEquals(a.topBanner, ads.getChildAt(0));
		assertEquals(View.VISIBLE, a.topBanner.getVisibility());

		started();
		a.findViewById(R.id.button_install_flash).performClick();
		assertEquals("market://details?id=com.adobe.flashplayer", started().get(0).getDataString());

		idleFor(2000);
		back(a);
		assertTrue(a.quitPopup.isShowing());
		assertEquals(View.VISIBLE, a.progressBar.getVisibility());
		assertTrue(a.exitButton.getVisibility() != View.VISIBLE);
		idleFor(8000);
		assertEquals(View.VISIBLE, a.exitButton.getVisibility());
		back(a);
		assertFalse(a.quitPopup.isShowing());
		assertEquals(View.VISIBLE, a.topBanner.getVisibility());

		back(a);
		a.exitButton.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void swfHeaderRead() {
		String dir = "src/test/resources/flash/";
		SwfHeader h = SwfHeader.read(dir + "fws.swf");
		assertEquals(550, h.width);
		assertEquals(400, h.height);
		assertEquals(24f, h.frameRate, 0f);
		assertEquals(10, h.frameCount);
		assertEquals(10, h.version);
		assertEquals(141, h.fileLength);
		assertFalse(h.compressed);

		h = SwfHeader.read(dir + "cws.swf");
		assertEquals(320, h.width);
		assertEquals(240, h.height);
		assertEquals(12.5f, h.frameRate, 0f);
		assertEquals(3, h.frameCount);
		assertEquals(9, h.version);
		assertTrue(h.compressed);

		assertNull(SwfHeader.read(dir + "short.swf"));
		assertNull(SwfHeader.read(dir + "zws.swf"));
		assertNull(SwfHeader.read(dir + "missing.swf"));
	}

	// ---- rules the jobs rest on ----

	static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void playerWithoutKeysUsesNormalPageAndNoOverlay() throws Exception {
		prepareGameFolder();
		FileWriter w = new FileWriter(new File(RomPaths.getRomPath(APK), "config.xml"));
		w.write("<config><GameType value=\"4\" /></config>");
		w.close();
		Intent intent = new Intent(app, FlashPlayerActivity.class).putExtra("apkid", APK);
		ActivityController<FlashPlayerActivity> c = Robolectric.buildActivity(FlashPlayerActivity.class, intent);
		FlashPlayerActivity a = open(c.setup());
		assertEquals("flash_normal.html", page(a));
		assertNull(window(FlashInputView.class));
		idleFor(5000);
		back(a);
		assertTrue(a.quitPopup.isShowing());
		back(a);
		c.pause().resume();
		assertEquals(View.VISIBLE, window(AdLayout.class).getVisibility());
	}

	@Test
	public void keyboardControlStillTogglesAfterSlidingOff() throws Throwable {
		startPlayer();
		FlashInputView view = overlay();
		VirtualKeyLayout keys = view.getInputs();
		touch(view, MotionEvent.ACTION_DOWN, KeyCodeTable.keyboardButtonPos);
		frame(view);
		android.graphics.Point off = new android.graphics.Point(400, 240);
		touch(view, MotionEvent.ACTION_MOVE, off);
		touch(view, MotionEvent.ACTION_UP, off);
		frame(view);
		assertTrue(keys.buttonA.isEnabled());
		tap(view, KeyCodeTable.keyboardButtonPos);
		assertFalse(keys.buttonA.isEnabled());
	}

	@Test
	public void quitAdArrivalShowsExitAndMoreByOpenMoreLink() throws Exception {
		FlashPlayerActivity a = startPlayer().get();
		idleFor(5000);
		Field f = AdLayout.class.getDeclaredField("listener");
		f.setAccessible(true);
		AdListener2 quitAdListener = (AdListener2) f.get(a.quitAd);
		assertEquals(View.VISIBLE, a.progressBar.getVisibility());

		params("OpenMoreLink", "on", "CenterPkgName", "com.example.center|com.example.center2");
		quitAdListener.onAdPushed();
		assertEquals(View.GONE, a.progressBar.getVisibility());
		assertEquals(View.VISIBLE, a.exitButton.getVisibility());
		assertEquals(View.VISIBLE, a.moreButton.getVisibility());
		assertEquals(View.GONE, window(AdLayout.class).getVisibility());

		String[][] hidden = { { "OpenMoreLink", "off" }, { "OpenMoreLink", "" } };
		for (String[] kv : hidden) {
			params(kv);
			quitAdListener.onAdPushed();
			assertEquals(View.INVISIBLE, a.moreButton.getVisibility());
		}
		params("OpenMoreLink", "on", "CenterPkgName", "com.example.center|com.example.center2");
		install("com.example.center2");
		quitAdListener.onAdPushed();
		assertEquals(View.INVISIBLE, a.moreButton.getVisibility());
	}

	@Test
	public void moreOpensOnlyMarketAndHttpAndExitSkipsMask() throws Exception {
		ActivityController<FlashPlayerActivity> c = startPlayer();
		FlashPlayerActivity a = c.get();
		idleFor(5000);
		back(a);
		started();
		for (String link : new String[] { "http://more.example/games", "local://more", "zzcs://more", "more.example", "" }) {
			params("MoreLink", link);
			a.moreButton.performClick();
			List<Intent> opened = started();
			assertEquals(link, link.startsWith("http") ? 1 : 0, opened.size());
		}

		window(AdLayout.class).notifyAdReady();
		a.exitButton.performClick();
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(started().isEmpty());
		assertNull(window(AdLayout.class));
	}

	@Test
	public void suggestNotificationOnlyWhenAskedAndNotInstalled() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String[] ask = { "OpenSuggestApk", "on", "SuggestApkName", "com.example.suggest", "CenterPkgName", "com.example.center" };
		String[][] cases = { { "OpenSuggestApk", "off", "SuggestApkName", "com.example.suggest" },
				{ "SuggestApkName", "com.example.suggest" }, { "OpenSuggestApk", "on" } };
		for (String[] kv : cases) {
			params(kv);
			FlashUtils.showSuggestNotification(app);
			assertNull(shadowOf(nm).getNotification(10020));
		}
		params(ask);
		for (String pkg : new String[] { "com.example.center", "com.example.suggest" }) {
			install(pkg);
			FlashUtils.showSuggestNotification(app);
			assertNull(pkg, shadowOf(nm).getNotification(10020));
			shadowOf(app.getPackageManager()).removePackage(pkg);
		}
		FlashUtils.showSuggestNotification(app);
		assertNotNull(shadowOf(nm).getNotification(10020));
	}

	@Test
	public void maskKeepsDefault2000msAndSwallowsKeys() {
		MaskActivity m = Robolectric.buildActivity(MaskActivity.class).setup().get();
		back(m);
		idleFor(1900);
		assertFalse(m.isFinishing());
		idleFor(100);
		assertTrue(m.isFinishing());
	}

	@Test
	public void installScreenShowsItsTopBannerWhenTheBannerAdIsReady() throws Exception {
		noAds();
		InstallFlashActivity a = open(Robolectric.buildActivity(InstallFlashActivity.class).setup());
		a.topBanner.setVisibility(View.GONE);
		a.topBanner.notifyAdReady();
		assertEquals(View.VISIBLE, a.topBanner.getVisibility());
	}
}
