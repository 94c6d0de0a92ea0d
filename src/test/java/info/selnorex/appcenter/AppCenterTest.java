package info.selnorex.appcenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.com.com.sns.gdp.superbomberman4.R;

import info.selnorex.engineinterface.GameEngineUtil;
import info.weldadex.AppConfig;
import info.weldadex.GameEntryActivity;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.ContentServer;

/** The app center's start, setup, home screen, cache, exit, image cache and fetch services. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class AppCenterTest {
	static final String HOST = "ch1.weldadex.example/";
	Application app;
	ContentServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// static state left by other tests: the shared database, the image cache, the engine, the folders
		Field db = AppDataStore.class.getDeclaredField("database");
		db.setAccessible(true);
		db.set(null, null);
		ImageLoader.clearCache();
		GameEngineUtil.mInited = false;
		GameEngineUtil.mGameEngine = null;
		AppConfig.showAds = true;
		AppConfig.debugMode = false;
		AppConfig.dpiBase = 240;
		AppDirs.baseDir = AppConfig.getRomsDir();
		AppDirs.mainDir = AppConfig.getStorageRoot() + "/.zzcs/";
		AppDirs.dataDir = AppDirs.mainDir + "appcenter/";
		AppDirs.cacheDir = AppDirs.dataDir;
	}

	@After
	public void tearDown() {
		AppConfig.debugMode = false;
		System.clearProperty("umeng.params");
		if (server != null)
			server.stop();
	}

	void serve() throws Exception {
		server = ContentServer.start(new File("src/test/resources/appcenter/server"));
	}

	static void idle(long ms) throws Exception {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<String> requests() {
		List<String> r = new ArrayList<String>();
		for (Object s : server.requests)
			r.add(s.toString().replace("GET " + HOST, ""));
		return r;
	}

	/** Starts the app center as the app does (bound download service) and waits for its setup to end. */
	AppCenter start(Intent intent) throws Exception {
		ShadowToast.reset();
		DownloadQueueService service = Robolectric.setupService(DownloadQueueService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadQueueService.class),
				service.onBind(null));
		AppCenter a = Robolectric.buildActivity(AppCenter.class, intent).setup().get();
		for (int i = 0; i < 300 && a.progressBar.getVisibility() == View.VISIBLE && ShadowToast.shownToastCount() == 0; i++)
			idle(50);
		idle(100);
		return a;
	}

	AppCenter start() throws Exception {
		return start(new Intent(app, AppCenter.class));
	}

	HomeView home(AppCenter a) {
		return (HomeView) a.findViewById(R.id.appcenter_home);
	}

	@Test
	public void appCenterOpenedFromEntryScreenRunsSetupAndShowsCatalogTiles() throws Exception {
		serve();
		System.setProperty("umeng.params", "src/test/resources/appcenter/umeng.properties");
		// the entry screen copies its engine files into the fixed app folder: remove the ones it adds
		File[] copies = { new File("/data/data/" + app.getPackageName() + "/files/engine.jar"),
				new File("/data/data/" + app.getPackageName() + "/files/libzzcsengine.so") };
		boolean[] had = { copies[0].exists(), copies[1].exists() };
		GameEntryActivity entry = Robolectric.buildActivity(GameEntryActivity.class).setup().get();
		for (int i = 0; i < 2; i++)
			if (!had[i])
				copies[i].delete();
		Intent intent = shadowOf(entry).getNextStartedActivity();
		assertEquals(AppCenter.class.getName(), intent.getComponent().getClassName());
		assertNull(entry.findViewById(R.id.play)); // the entry screen leaves without building its menu
		// the keymap the app center imports into the emulator settings
		File keymap = new File(AppConfig.getStorageRoot() + "/.zzcs/keymap.xml");
		keymap.getParentFile().mkdirs();
		FileWriter w = new FileWriter(keymap);
		w.write("<keys><key name=\"gamepad_A\">99</key></keys>");
		w.close();

		AppCenter a = start(intent);
		assertEquals(3000, a.progressBar.getProgress());
		assertEquals(View.GONE, a.progressBar.getVisibility());
		assertNotNull(GameEngineUtil.mGameEngine);
		assertEquals(99, PreferenceManager.getDefaultSharedPreferences(a).getInt("gamepad_A", 0));
		assertTrue(requests().contains("main.xml"));
		assertTrue(requests().contains("category/all.zip"));
		assertEquals(2, AppDataStore.loadAppsByCategory(1).size());
		AppEntry game = (AppEntry) AppDataStore.loadAppsByCategory(1).get(0);
		assertEquals("Game A a.nes 4.5", game.name + " " + game.romName + " " + game.rating);
		android.content.SharedPreferences prefs = a.getSharedPreferences("appcenter_prefs", 0);
		assertTrue(prefs.getBoolean("HappyBayLaunchedAlready", false));
		assertTrue(prefs.getBoolean("successSyncData", false));
		assertFalse(prefs.getBoolean("initKeyMap", true));
		assertNotEquals(0, prefs.getInt("installdate", 0)); // the first run still records its install date

		// the tiles: a colour with its text, a remote image (cached), a plain colour
		HomeView home = home(a);
		assertEquals(3, home.getChildCount());
		HomeItemView red = (HomeItemView) home.getChildAt(0);
		assertEquals(0xFFFF0000, ((ColorDrawable) red.iconView.getDrawable()).getColor());
		TextView text = (TextView) red.findViewById(R.id.homeitem_name);
		assertEquals("Red tile", text.getText().toString());
		assertEquals(0xFFFFFF00, text.getCurrentTextColor());
		assertEquals(new android.graphics.Rect(0, 0, 300, 100), red.getBounds());
		HomeItemView picture = (HomeItemView) home.getChildAt(1);
		for (int i = 0; i < 100 && !new File(AppDirs.cacheDir + "img_a.png").exists(); i++)
			idle(20);
		idle(300);
		// the 4x4 feed image, no longer the 16x16 placeholder
		assertEquals(4, ((BitmapDrawable) picture.iconView.getDrawable()).getBitmap().getWidth());
		assertEquals("Picture", ((TextView) picture.findViewById(R.id.homeitem_name)).getText().toString());
		assertEquals(0xFF00FF00, ((ColorDrawable) ((HomeItemView) home.getChildAt(2)).iconView.getDrawable()).getColor());

		// Categories menu -> the category's list
		shadowOf(a).clickMenuItem(0);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(2, d.getListView().getCount());
		shadowOf(d).clickOnItem(1);
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(ZAppListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(PageType.Category.ordinal(), list.getIntExtra("pagetype", -1));
		assertEquals(2, list.getIntExtra("ctgtype", -1));
	}

	@Test
	public void secondStartSkipsSyncAndIncrementalSyncFetchesOnlyChangedCategories() throws Exception {
		serve();
		start();
		for (int i = 0; i < 100 && !new File(AppDirs.cacheDir + "img_a.png").exists(); i++)
			idle(20); // the first start's tile image
		int before = server.requests.size();
		AppCenter a = start();
		assertEquals(before, server.requests.size());
		assertEquals(3, home(a).getChildCount());

		// the stored category 2 is older than the feed's: only its info.xml is fetched; 9 left the feed
		AppDataStore.updateCategory(2, 0L, "Games/Puzzle", "Puzzle", 1, 2);
		AppDataStore.insertCategory(9, 100L, "Games/Old", "Old", 0, 9);
		assertTrue(a.syncData());
		List<String> r = requests().subList(before, server.requests.size());
		assertEquals(2, r.size());
		assertEquals("main.xml", r.get(0));
		assertEquals("category/2/info.xml", r.get(1));
		assertEquals("info.selnorex.game.d", ((AppEntry) AppDataStore.loadAppsByCategory(2).get(0)).appId);
		assertEquals(2, AppDataStore.loadAppsByCategory(1).size());
		assertEquals(2, AppDataStore.loadCategories().size());
		assertFalse(a.prefs.getBoolean("syncingServer", true));
	}

	@Test
	public void setupErrorPaths() throws Exception {
		// no server: the sync fails, the home screen is empty and says so
		AppCenter a = start();
		assertEquals(View.GONE, a.progressBar.getVisibility());
		assertEquals(0, home(a).getChildCount());
		assertFalse(a.prefs.getBoolean("successSyncData", true));
		assertEquals("Failed to connect to server, please check your network and try again.", ShadowToast.getTextOfLatestToast());

		// debug mode, no upgrade due, engines missing: the setup stops with its error
		a.prefsEditor.putBoolean("successSyncData", true).commit();
		AppConfig.debugMode = true;
		a = start();
		assertEquals("Failed to update new game engine, please restart this app to finish this process",
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.progressBar.getVisibility());
		assertEquals(0, home(a).getChildCount());
		assertFalse(a.wakeLock.isHeld());
	}

	@Test
	public void clearCacheDeletesApksAndIconsAndExitAsksThenCloses() throws Exception {
		AppCenter a = start();
		File apk = new File("/sdcard/.zzcs/roms/x.apk"), other = new File("/sdcard/.zzcs/roms/keep.txt");
		File icon = new File("/sdcard/.zzcs/appcenter/icon.png");
		apk.getParentFile().mkdirs();
		icon.getParentFile().mkdirs();
		try {
			apk.createNewFile();
			other.createNewFile();
			icon.createNewFile();
			shadowOf(a).clickMenuItem(2);
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			for (int i = 0; i < 100 && ShadowToast.shownToastCount() < 2; i++)
				idle(20);
			assertEquals("Cache cleared.", ShadowToast.getTextOfLatestToast());
			assertFalse(apk.exists());
			assertFalse(icon.exists());
			assertTrue(other.exists());
		} finally {
			for (File f : new File[] { apk, other, icon, apk.getParentFile(), icon.getParentFile(), icon.getParentFile().getParentFile() })
				f.delete();
		}

		shadowOf(a).clickMenuItem(3);
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(exit.isShowing());
		assertFalse(a.isFinishing());
		ShadowProcess.clearKilledProcesses();
		shadowOf(a).clickMenuItem(3);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void imageLoaderFetchesOnceSavesAndServesFromCache() throws Exception {
		serve();
		final Drawable[] loaded = new Drawable[1];
		final String[] tags = new String[1];
		ImageCallback callback = new ImageCallback() {
			public void onImageLoaded(Drawable d, String tag) {
				loaded[0] = d;
				tags[0] = tag;
			}
		};
		String path = app.getCacheDir() + "/a.png", url = "http://" + HOST + "img/a.png";
		assertNull(ImageLoader.loadDrawable(path, url, "tag", callback));
		for (int i = 0; i < 100 && loaded[0] == null; i++)
			idle(20);
		assertNotNull(loaded[0]);
		assertEquals("tag", tags[0]);
		assertTrue(new File(path).length() > 0);
		assertNotNull(ImageLoader.loadDrawable(path, url, "tag", callback));
		ImageLoader.clearCache();
		assertNotNull(ImageLoader.loadDrawable(path, url, "tag", callback));
		assertEquals(1, server.requests.size());
	}

	@Test
	public void iconAndExtrasFetchServicesAndSettings() throws Exception {
		serve();
		String icon = app.getFilesDir() + "/icon_a.png";
		Intent intent = new Intent(app, FetchIconsService.class).putExtra("name", "a")
				.putExtra("icon", new String[] { "http://" + HOST + "img/a.png", icon });
		Robolectric.buildService(FetchIconsService.class, intent).create().startCommand(0, 1);

		// the extras of every in-use server; a failing one is retried once
		new AppDataStore(app);
		AppDataStore.addServer("http://" + HOST);
		AppDataStore.addServer("http://" + HOST + "none/");
		Robolectric.setupService(FetchExtrasService.class);
		for (int i = 0; i < 300 && !(new File(icon).length() > 0 && java.util.Collections.frequency(requests(), "none/extras.xml") == 2); i++)
			idle(20);
		assertTrue(new File(icon).length() > 0);
		assertEquals(2, java.util.Collections.frequency(requests(), "none/extras.xml"));
		assertEquals(1, java.util.Collections.frequency(requests(), "extras.xml")); // a served one is not retried

		// settings: the save's end closes the progress dialog and disables the save button
		Settings settings = new Settings();
		settings.dialog = new Dialog(app);
		settings.dialog.show();
		settings.saveButton = new Button(app);
		new SettingsHandler(settings).sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(settings.dialog.isShowing());
		assertFalse(settings.saveButton.isEnabled());
	}
}
