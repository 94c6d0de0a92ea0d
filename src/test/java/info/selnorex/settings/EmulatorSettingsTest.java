package info.selnorex.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.com.com.sns.gdp.superbomberman4.R;

import info.selnorex.ads.GameActivity;
import info.selnorex.engineinterface.GameEngineUtil;
import info.selnorex.happybay.engine.GameEngineInterface;
import info.weldadex.AppConfig;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmulatorSettingsTest {
	EmulatorSettings es;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		AppConfig.storageRoot = Environment.getExternalStorageDirectory().getPath();
	}

	void open(Intent i) {
		es = Robolectric.buildActivity(EmulatorSettings.class, i).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(es);
	}

	/** Clicks a row of the settings screen, as a touch on its list does. */
	void click(String key) {
		Preference pref = es.findPreference(key);
		ListAdapter ad = es.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) == pref)
				es.getPreferenceScreen().onItemClick(null, null, i, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	KeyPreference key(String name) {
		return (KeyPreference) es.findPreference(name);
	}

	/** Opens the profile screen from its settings row, picks or types name, and hands its result back. */
	void profile(String row, String name) {
		click(row);
		Intent pi = shadowOf(es).getNextStartedActivityForResult().intent;
		KeyProfilesActivity kp = Robolectric.buildActivity(KeyProfilesActivity.class, pi).setup().get();
		ListView lv = kp.getListView();
		if ("save".equals(pi.getStringExtra("mode"))) {
			LinearLayout header = (LinearLayout) lv.getAdapter().getView(0, null, lv);
			((EditText) header.getChildAt(0)).setText(name);
			header.getChildAt(1).performClick();
		} else {
			assertEquals(name, lv.getItemAtPosition(0));
			shadowOf(lv).performItemClick(0);
		}
		assertEquals(name, shadowOf(kp).getResultIntent().getAction());
		shadowOf(es).receiveResult(pi, shadowOf(kp).getResultCode(), shadowOf(kp).getResultIntent());
	}

	@Test
	public void bindClearAndPerformanceWriteDefaultPrefsAndTheResultReloadsEngineKeys() {
		GameEngineUtil.mInited = false;
		GameEngineUtil.initGameEngine(RuntimeEnvironment.getApplication());
		GameEngineInterface engine = (GameEngineInterface) GameEngineUtil.mGameEngine;
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		launch.putExtra("romname", "rom.smc").putExtra("apkid", "game1").putExtra("pkgtype", 2);
		GameActivity game = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
		shadowOf(game).clickMenuItem(0);
		Intent si = shadowOf(game).getNextStartedActivityForResult().intent;
		open(si);
		assertEquals(EmulatorSettings.gamepadKeyNames.length, key("gamepad_up").getParent().getPreferenceCount());

		click("gamepad_up");
		key("gamepad_up").getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(KeyEvent.KEYCODE_W, prefs.getInt("gamepad_up", -1));
		assertEquals("W", key("gamepad_up").getSummary());

		click("gamepad_A");
		((AlertDialog) key("gamepad_A").getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(KeyEvent.KEYCODE_UNKNOWN, prefs.getInt("gamepad_A", -1));

		click("performance_options");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppConfig.performanceLevel3, prefs.getString("performance_options", ""));
		assertEquals("The option will take effect when the game restarts.", ShadowToast.getTextOfLatestToast());

		es.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(es.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(es).getResultCode());
		engine.keys.clear();
		shadowOf(game).receiveResult(si, Activity.RESULT_OK, shadowOf(es).getResultIntent());
		assertEquals(KeyEvent.KEYCODE_W, engine.keys.get("gamepad_up"));
		assertEquals(KeyEvent.KEYCODE_UNKNOWN, engine.keys.get("gamepad_A"));
	}

	@Test
	public void keyProfileSavedThenLoadedGivesTheSameCodes() {
		open(new Intent(RuntimeEnvironment.getApplication(), EmulatorSettings.class));
		key("gamepad_B").setKeyCode(KeyEvent.KEYCODE_Z);
		int[] saved = new int[EmulatorSettings.gamepadKeyNames.length];
		for (int i = 0; i < saved.length; i++)
			saved[i] = key(EmulatorSettings.gamepadKeyNames[i]).getKeyCode();
		profile("saveKeyProfile", "mine");

		for (int i = 0; i < saved.length; i++)
			key(EmulatorSettings.gamepadKeyNames[i]).setKeyCode(KeyEvent.KEYCODE_9);
		profile("loadKeyProfile", "mine");
		for (int i = 0; i < saved.length; i++) {
			String name = EmulatorSettings.gamepadKeyNames[i];
			assertEquals(name, saved[i], key(name).getKeyCode());
			assertEquals(name, saved[i], prefs.getInt(name, -1));
		}
	}

	@Test
	public void keyDialogIgnoresHomeAndMenuAndCancelKeepsTheBinding() {
		open(new Intent(RuntimeEnvironment.getApplication(), EmulatorSettings.class));
		click("gamepad_X");
		AlertDialog d = (AlertDialog) key("gamepad_X").getDialog();
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(KeyEvent.KEYCODE_BUTTON_X, key("gamepad_X").getKeyCode());
		assertFalse(prefs.contains("gamepad_X"));
	}

	@Test
	public void profileScreenWithoutProfilesFinishesAndAPartialProfileKeepsOtherBindings() {
		Intent load = new Intent(RuntimeEnvironment.getApplication(), KeyProfilesActivity.class).putExtra("mode", "load");
		KeyProfilesActivity kp = Robolectric.buildActivity(KeyProfilesActivity.class, load).setup().get();
		assertEquals(kp.getString(R.string.no_profiles), ShadowToast.getTextOfLatestToast());
		assertTrue(kp.isFinishing());

		open(new Intent(RuntimeEnvironment.getApplication(), EmulatorSettings.class));
		KeyProfilesActivity.saveProfile(es, "part",
				Collections.singletonMap("gamepad_up", Integer.valueOf(KeyEvent.KEYCODE_W)));
		profile("loadKeyProfile", "part");
		assertEquals(KeyEvent.KEYCODE_W, key("gamepad_up").getKeyCode());
		assertEquals(KeyEvent.KEYCODE_DPAD_DOWN, key("gamepad_down").getKeyCode());
		assertFalse(prefs.contains("gamepad_down"));
	}
}
