package info.selnorex.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.com.com.sns.gdp.superbomberman4.R;

import info.selnorex.engineinterface.GameEngineUtil;
import info.selnorex.happybay.engine.GameEngineInterface;
import info.weldadex.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	static final File FILES = new File("/data/data/com.com.com.sns.gdp.superbomberman4/files");
	File slotZip;

	@Before
	public void setUp() {
		AppConfig.storageRoot = Environment.getExternalStorageDirectory().getPath();
		AppConfig.quickLoadPending = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FILES.mkdirs();
	}

	@After
	public void tearDown() {
		new File(FILES, "quick.sv").delete();
		new File(FILES, "quick_second.sv").delete();
		AppConfig.quickLoadPending = false;
	}

	/** The launcher's part: fresh engine from GameEngineUtil, then GameActivity with its three extras. */
	static GameEngineInterface engine() {
		GameEngineUtil.mInited = false;
		assertTrue(GameEngineUtil.initGameEngine(RuntimeEnvironment.getApplication()));
		return (GameEngineInterface) GameEngineUtil.mGameEngine;
	}

	static ActivityController<GameActivity> start(int type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		i.putExtra("romname", "rom.smc").putExtra("apkid", "game1").putExtra("pkgtype", type);
		return Robolectric.buildActivity(GameActivity.class, i).setup();
	}

	static void write(File f, String s) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(s.getBytes("ISO-8859-1"));
		out.close();
	}

	static Intent nextForResult(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	@Test
	public void gameScreenLoadsRomShowsEngineViewQuickLoadsType5AfterDelayAndPassesLifecycle() throws Exception {
		write(new File(FILES, "quick.sv"), "Q1");
		AppConfig.quickLoadPending = true;
		File icon = new File("/mnt/sdcard/.zzcs/home_happybay.png"); // fixed path shared by all runs
		boolean hadIcon = icon.exists();
		GameEngineUtil.initEngineRes(RuntimeEnvironment.getApplication());
		if (!hadIcon)
			icon.delete();
		GameEngineInterface e = engine();
		ActivityController<GameActivity> c = start(5);

		assertEquals("rom.smc", e.romName);
		assertEquals(5, e.gameType);
		assertSame(c.get(), e.listener);
		ViewGroup content = (ViewGroup) c.get().findViewById(android.R.id.content);
		assertEquals("rom.smc", ((TextView) content.getChildAt(0)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.connectTimeout - 100));
		assertNull(e.loadedState);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("Q1", e.loadedState);
		assertFalse(AppConfig.quickLoadPending);

		c.pause();
		assertEquals("paused", e.state);
		c.resume();
		assertEquals("running", e.state);
		c.pause().stop().destroy();
		assertEquals("destroyed", e.state);
	}

	@Test
	public void initFailureShowsToastAndFinishes() {
		engine();
		GameEngineUtil.mGameEngine = null; // as after a process restart: GameActivity never inits the engine
		try {
			ActivityController<GameActivity> c = start(2);
			assertEquals("Failed init game*********", ShadowToast.getTextOfLatestToast());
			assertTrue(c.get().isFinishing());
		} finally {
			GameEngineUtil.mInited = false;
		}
	}

	@Test
	public void backShowsQuitOptionsAndEachItemDoesItsPart() {
		engine();
		GameActivity a = start(2).get();
		String[] items = a.getResources().getStringArray(R.array.quit_options);

		a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, KeyEvent.META_ALT_ON));
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // Alt+Back (Xperia circle) goes to the game

		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(items.length, d.getListView().getAdapter().getCount());
		assertEquals(items[1], d.getListView().getAdapter().getItem(1));
		shadowOf(d).clickOnItem(1);
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());

		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(items[0], d.getListView().getAdapter().getItem(0));
		shadowOf(d).clickOnItem(0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void saveStateWritesSlotZipWithScreenshotThenEngineSetsStateAtThatPath() throws Exception {
		engine();
		// The engine stand-in overwrites the slot in setState; this one first keeps what GameActivity wrote.
		final byte[][] atSetState = new byte[1][];
		GameEngineUtil.mGameEngine = new GameEngineInterface(RuntimeEnvironment.getApplication()) {
			@Override
			public void setState(String path) throws Exception {
				atSetState[0] = Files.readAllBytes(new File(path).toPath());
				super.setState(path);
			}
		};
		GameEngineInterface e = (GameEngineInterface) GameEngineUtil.mGameEngine;
		ActivityController<GameActivity> c = start(2);

		e.listener.onSave();
		Intent si = nextForResult(c.get());
		assertTrue(si.getBooleanExtra("extra_mode", false));
		SaveSlotsActivity s = Robolectric.buildActivity(SaveSlotsActivity.class, si).setup().get();
		ListView lv = s.getListView();
		assertEquals(6, lv.getAdapter().getCount()); // save mode offers every slot, empty ones too
		shadowOf(lv).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		Intent result = shadowOf(s).getResultIntent();

		c.pause();
		shadowOf(c.get()).receiveResult(si, Activity.RESULT_OK, result);
		c.resume();
		File slot = new File(result.getData().getPath());
		assertEquals(new File(AppConfig.getRomDir("game1") + "saves/2.zip"), slot);
		File copy = File.createTempFile("slot", ".zip");
		Files.write(copy.toPath(), atSetState[0]);
		ZipFile zip = new ZipFile(copy);
		assertNotNull(zip.getEntry("screenshot.png"));
		zip.close();
		assertEquals("state:rom.smc", new String(Files.readAllBytes(slot.toPath()), "UTF-8"));
		assertEquals("running", e.state);

		// a slot that can't be written is reported
		result.setData(android.net.Uri.fromFile(new File(slot.getParent(), "gone/2.zip")));
		shadowOf(c.get()).receiveResult(si, Activity.RESULT_OK, result);
		assertEquals(c.get().getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadStateOffersOnlyExistingSlotsAndEngineLoadsTheChosenOne() throws Exception {
		GameEngineInterface e = engine();
		ActivityController<GameActivity> c = start(2);
		File slot = new File(AppConfig.getRomDir("game1") + "saves/3.zip");
		slot.getParentFile().mkdirs();
		Files.copy(new File("src/test/resources/game/slot.zip").toPath(), slot.toPath());

		e.listener.onLoad();
		Intent li = nextForResult(c.get());
		assertFalse(li.getBooleanExtra("extra_mode", true));
		SaveSlotsActivity s = Robolectric.buildActivity(SaveSlotsActivity.class, li).setup().get();
		ListView lv = s.getListView();
		assertEquals(1, lv.getAdapter().getCount());
		LinearLayout row = (LinearLayout) lv.getAdapter().getView(0, null, lv);
		// the slot's 8x6 screenshot.png
		assertEquals(8, ((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap().getWidth());
		shadowOf(lv).performItemClick(0);

		shadowOf(c.get()).receiveResult(li, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertEquals(new String(Files.readAllBytes(slot.toPath()), "ISO-8859-1"), e.loadedState);
	}

	@Test
	public void quickSaveType3UsesQuickSecondOnlyUnderPerformance3AndOnlyWhenPending() throws Exception {
		write(new File(FILES, "quick.sv"), "Q1");
		write(new File(FILES, "quick_second.sv"), "Q2");
		GameEngineInterface e = engine();
		start(3);
		assertNull(e.loadedState); // nothing pending

		AppConfig.quickLoadPending = true;
		start(3); // type 3 loads at once
		assertEquals("Q1", e.loadedState);
		assertFalse(AppConfig.quickLoadPending);

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("performance_options", AppConfig.performanceLevel3).commit();
		AppConfig.quickLoadPending = true;
		start(3);
		assertEquals("Q2", e.loadedState);
	}

	@Test
	public void slotScreensNeedMountedStorageAndLoadWithoutSlotsFinishesEmpty() {
		GameEngineInterface e = engine();
		GameActivity a = start(2).get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		e.listener.onSave();
		assertEquals(a.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
		e.listener.onLoad();
		assertEquals(a.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		e.listener.onLoad();
		SaveSlotsActivity s = Robolectric.buildActivity(SaveSlotsActivity.class, nextForResult(a)).setup().get();
		assertEquals(a.getString(R.string.no_saved_states), ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
	}
}
