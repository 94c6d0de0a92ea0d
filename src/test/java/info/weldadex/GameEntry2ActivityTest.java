package info.weldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvalin.flash.FlashPaths;
import com.renvalin.flash.FlashPlayerActivity;
import com.renvalin.flash.RomPaths;

import info.selnorex.ads.GameActivity;
import info.selnorex.tools.ads.AdLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.com.com.sns.gdp.superbomberman4.R;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class GameEntry2ActivityTest {
	static final String PKG = "com.com.com.sns.gdp.superbomberman4";
	static final String FILES = "/data/data/" + PKG + "/files/";
	static final String LIB = "/data/data/" + PKG + "/lib/";
	static final String DATA = "src/test/resources/entry/";
	/** RomName and ApkId of the packaged config.xml. */
	static final String ROM = "samplegame";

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

	/** Starts the launcher and waits for its background load (GameLoadTask), not for the bar. */
	static GameEntry2Activity startLoaded() throws Exception {
		GameEntry2Activity activity = Robolectric.buildActivity(GameEntry2Activity.class).setup().get();
		await(() -> !activity.resourcesLoading);
		return activity;
	}

	/** Empties the app's fixed files folder and puts the packaged native library where the app reads it. */
	static void freshFiles() throws Exception {
		clean();
		new File(FILES).mkdirs();
		new File(LIB).mkdirs();
		write(LIB + "libzzcs.so", "LIB");
	}

	@After
	public void cleanUp() {
		clean();
		System.clearProperty("umeng.params");
	}

	static void clean() {
		for (String dir : new String[] { FILES, LIB }) {
			File[] files = new File(dir).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void write(String path, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	static void assertAsset(Activity activity, String asset, String path) throws Exception {
		assertEquals(path, new String(activity.getAssets().open(asset).readAllBytes(), "UTF-8"), read(path));
	}

	/** The next started activity whose class name (or, without a class, whose data) is the given text. */
	static Intent started(Activity activity, String classOrUri) {
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;) {
			if (classOrUri.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString())) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Installs the flash plugin and puts a folder where the movie's zip goes, so no movie is unpacked
	 * and no header can be read. Returns the folder, for the test to remove.
	 */
	static File blockFlashUnpack(Activity activity) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo flash = new PackageInfo();
		flash.packageName = "com.adobe.flashplayer";
		shadowOf(activity.getPackageManager()).installPackage(flash);
		File folder = new File(FlashPaths.flashZipPath, "folder");
		folder.mkdirs();
		new File(RomPaths.getRomPath(ROM), "flash.swf").delete();
		return folder;
	}

	static AlertDialog click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
		return dialog;
	}

	@Test
	public void launcherReachesTouchToContinueAndATapStartsTheGame() throws Exception {
		freshFiles();
		AppConfig.quickLoadPending = false;
		GameEntry2Activity activity = startLauncher();
		TextView status = (TextView) activity.findViewById(R.id.init_status);
		assertEquals("TOUCH THE SCREEN TO CONTINUE", status.getText().toString());
		assertTrue(((LinearLayout) activity.findViewById(R.id.adv_container)).getChildAt(0) instanceof AdLayout);
		// type 3 (SNES): engine jar, native library copy, ROM, config and core are in place
		assertAsset(activity, "engine.jar", FILES + "engine.jar");
		assertEquals("LIB", read(FILES + "libzzcsengine.so"));
		assertAsset(activity, ROM + ".zip", AppConfig.getRomDir(ROM) + ROM + ".zip");
		assertAsset(activity, "config.xml", AppConfig.getRomDir(ROM) + "config.xml");
		assertTrue(new File(FILES + "libsnes.so").length() > 0);
		assertEquals(1, activity.prefs.getInt("enginever_snes", 0));

		activity.findViewById(R.id.gameentry_frame).performClick();
		Intent started = started(activity, GameActivity.class.getName());
		assertNotNull(started);
		assertEquals(3, started.getIntExtra("pkgtype", 0));
		assertEquals(ROM, started.getStringExtra("romname"));
		assertEquals(ROM, started.getStringExtra("apkid"));
		assertAsset(activity, "quick.sv", FILES + "quick.sv");
		assertAsset(activity, "quick_second.sv", FILES + "quick_second.sv");
		assertTrue(AppConfig.quickLoadPending);
		assertTrue(activity.prefs.getBoolean("runFromGameEntry", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachEmulatorTypeGetsItsRomAndCore() throws Exception {
		freshFiles();
		GameEntry2Activity activity = startLoaded();
		String roms = AppConfig.getRomDir(ROM);
		String[][] types = { { "1", AppConfig.getMameRomDir() + ROM + ".zip", "gamerom00", "libMAME4all.so", "enginever_mame" },
				{ "2", roms + ROM + ".nes", ROM + ".nes", "libnes.so", "enginever_nes" },
				{ "6", roms + ROM + ".gba", "gamerom00", "libgba.so", "enginever_gba" } };
		for (String[] type : types) {
			activity.gameType = Integer.parseInt(type[0]);
			GameEntry2Activity.initGameResources(activity);
			assertAsset(activity, type[2], type[1]);
			assertTrue(type[3], new File(FILES + type[3]).length() > 0);
			assertEquals(type[4], 1, activity.prefs.getInt(type[4], 0));
		}
	}

	@Test
	public void tapsWaitForTheLoadAndOnlyMissingFilesAreRedone() throws Exception {
		freshFiles();
		GameEntry2Activity activity = startLoaded();
		// the bar still runs: a tap does nothing yet
		activity.findViewById(R.id.gameentry_frame).performClick();
		assertFalse(activity.isFinishing());

		// a ROM left empty by a broken copy and a lost config are copied again; a present core is kept
		String roms = AppConfig.getRomDir(ROM);
		write(roms + ROM + ".zip", "");
		new File(roms + "config.xml").delete();
		write(FILES + "libsnes.so", "OLD");
		activity.prefs.edit().remove("enginever_snes").commit();
		GameEntry2Activity.initGameResources(activity);
		assertAsset(activity, ROM + ".zip", roms + ROM + ".zip");
		assertAsset(activity, "config.xml", roms + "config.xml");
		assertEquals("OLD", read(FILES + "libsnes.so"));
		assertEquals(0, activity.prefs.getInt("enginever_snes", 0));
	}

	@Test
	public void mdGameWithAutoUpdateStartsByItselfOnceLoaded() throws Exception {
		freshFiles();
		AppConfig.autoUpdateEnabled = true;
		GameEntry2Activity activity = startLoaded();
		activity.gameType = 5;
		new GameLoadTask(activity, activity, new AutoLaunchListener(activity)).execute();
		await(() -> activity.isFinishing());
		assertTrue(new File(FILES + "libgens.so").length() > 0);
		assertEquals(10, activity.prefs.getInt("enginever_md", 0));
		assertEquals(5, started(activity, GameActivity.class.getName()).getIntExtra("pkgtype", 0));
	}

	@Test
	public void flashGameIsUnpackedAndLaunchOpensTheFlashPlayer() throws Exception {
		freshFiles();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(FlashPaths.flashDir).mkdirs();
		PackageInfo flash = new PackageInfo();
		flash.packageName = "com.adobe.flashplayer";
		GameEntry2Activity activity = startLoaded();
		shadowOf(activity.getPackageManager()).installPackage(flash);
		activity.gameType = 4;
		GameEntry2Activity.initGameResources(activity);
		String rom = RomPaths.getRomPath(ROM);
		assertTrue(new File(rom + "/flash.swf").length() > 0);
		for (String html : new String[] { "/flash_normal.html", "/flash_scaled.html" }) {
			String page = read(rom + html);
			assertTrue(page, page.contains("src=\"flash.swf\"") && !page.contains("screen_width"));
		}

		GameEntry2Activity.launchGame(activity);
		assertEquals(ROM, started(activity, FlashPlayerActivity.class.getName()).getStringExtra("apkid"));
	}

	@Test
	public void missingFlashPluginPromptYesOpensTheDownloadNoCloses() throws Exception {
		GameEntry2Activity activity = startLoaded();
		activity.gameType = 4;
		GameEntry2Activity.initGameResources(activity);
		idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("flash plugin"));
		// the screen waits for the answer, then closes
		assertFalse(activity.isFinishing());
		click(prompt, AlertDialog.BUTTON_POSITIVE);
		assertNotNull(started(activity, "https://engine.data.weldadex.example/3/flashplayer.apk"));
		assertTrue(activity.isFinishing());

		GameEntry2Activity.initGameResources(activity);
		idle();
		assertFalse(click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aFailedLoadStepEndsTheLoadAndSaysSo() throws Exception {
		freshFiles();
		GameEntry2Activity activity = startLoaded();
		File folder = blockFlashUnpack(activity);
		activity.gameType = 4;
		activity.resourcesLoading = true;
		new GameLoadTask(activity, activity, null).execute();
		await(() -> !activity.resourcesLoading);
		folder.delete();
		assertFalse(activity.resourcesLoading);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to init resource"));
	}

	@Test
	public void anEngineJarThatCouldNotBeWrittenIsCopiedOnTheNextRun() throws Exception {
		freshFiles();
		GameEntry2Activity activity = startLoaded();
		activity.prefs.edit().remove("engineJarVersionCode").remove("enginejarmd5").commit();
		// the files folder is away: the jar can't be written
		File files = new File(FILES), away = new File(files.getParent(), "away");
		files.renameTo(away);
		GameEntry2Activity.copyEngineJar(activity);
		away.renameTo(files);
		assertEquals(0, activity.prefs.getInt("engineJarVersionCode", 0));

		GameEntry2Activity.copyEngineJar(activity);
		assertAsset(activity, "engine.jar", FILES + "engine.jar");
		assertEquals(4, activity.prefs.getInt("engineJarVersionCode", 0));
	}

	@Test
	public void backAsksBeforeQuittingNoStaysYesFinishes() throws Exception {
		GameEntry2Activity activity = startLoaded();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to quit?", shadowOf(dialog).getMessage().toString());
		assertFalse(click(dialog, AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutWritableStorageTheNoSdDialogOkExits() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(new File("/dev/null/sdcard").toPath());
		GameEntry2Activity activity = Robolectric.buildActivity(GameEntry2Activity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getText(R.string.remote_in_noSD_title), shadowOf(dialog).getTitle());
		assertEquals(0, activity.getSharedPreferences("appcenter_prefs", 0).getInt("runcount", 0));
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstRunCountsDatesChecksCpuAndImportsTheKeymap() throws Exception {
		AppConfig.showAds = true;
		File keymap = new File(AppConfig.getStorageRoot() + "/.zzcs/keymap.xml");
		keymap.getParentFile().mkdirs();
		write(keymap.getPath(), read(DATA + "keymap.xml"));
		GameEntry2Activity activity = startLoaded();
		SharedPreferences prefs = activity.prefs;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(1, prefs.getInt("runcount", 0));
		assertEquals(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())), prefs.getInt("installdate", 0));
		// no cpuinfo_max_freq reading here: the CPU check falls back to the low preset
		assertEquals("performance3", settings.getString("performance_options", null));
		assertEquals("dpad1", settings.getString("dpad_options", null));
		assertEquals(29, settings.getInt("gamepad_A", 0));
		assertFalse(settings.contains("gamepad_B") || settings.contains("other"));

		// a second run counts on but keeps what the first run set
		prefs.edit().putInt("installdate", 20200101).commit();
		settings.edit().putString("performance_options", "performance1").putString("dpad_options", "dpad2").commit();
		startLoaded();
		assertEquals(2, prefs.getInt("runcount", 0));
		assertEquals(20200101, prefs.getInt("installdate", 0));
		assertEquals("performance1", settings.getString("performance_options", null));
		assertEquals("dpad2", settings.getString("dpad_options", null));
	}

	@Test
	public void remoteSwitchesApplyWhenTheyArrive() throws Exception {
		System.clearProperty("umeng.params");
		AppConfig.fullscreen = false;
		AppConfig.defaultSelection = 0;
		GameEntry2Activity activity = startLoaded();
		assertFalse(activity.openAppCenter);
		assertTrue(activity.moreGameListEnabled);

		// the online params come later: the launcher asks again each second
		System.setProperty("umeng.params", DATA + "umeng-on.properties");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.openAppCenter);
		assertFalse(activity.moreGameListEnabled);
		assertEquals(2, AppConfig.defaultSelection);
		assertTrue(AppConfig.fullscreen);
	}

	@Test
	public void serverConfigTurnsAppCenterAndTopAdOnAndOff() throws Exception {
		AppConfig.showTopAd = false;
		AppConfig.fullscreen = false;
		GameEntry2Activity activity;
		ContentServer server = ContentServer.start(new File(DATA + "server"));
		try {
			activity = startLoaded();
			await(() -> AppConfig.fullscreen);
			assertTrue(server.requests.contains("GET config.example/client/1/config/" + PKG + "/1/"));
		} finally {
			server.stop();
		}
		assertTrue(AppConfig.showTopAd && activity.openAppCenter);

		server = ContentServer.start(new File(DATA + "server-off"));
		try {
			GameEntry2Activity.loadServerConfig(activity);
		} finally {
			server.stop();
		}
		assertFalse(AppConfig.showTopAd);
		assertFalse(activity.openAppCenter);

		// no answer at all leaves both as they are
		AppConfig.showTopAd = true;
		activity.openAppCenter = true;
		GameEntry2Activity.loadServerConfig(activity);
		assertTrue(AppConfig.showTopAd && activity.openAppCenter);
	}
}
