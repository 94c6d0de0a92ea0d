/*
 * Preference screen for emulator options and gamepad key bindings. onCreate adds one KeyPreference
 * per gamepad key name to the gamepad1 category, taking defaults by index from DefaultKeys. Two
 * entries open KeyProfilesActivity for a result: request 1 loads a named profile into both the
 * preferences and the stored values, and request 2 collects the current codes into a map saved
 * under the returned name. Any stored change marks the result OK, and that result is handed back
 * when the back key is released.
 */
package info.selnorex.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.Toast;

import com.com.com.sns.gdp.superbomberman4.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class EmulatorSettings extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences prefs;

    private int resultCode = RESULT_CANCELED;

    /**
     * Preference keys for the bindings; index i pairs with gamepadKeyTitles[i] and with the i-th
     * default key code in onCreate.
     */
    public static final String[] gamepadKeyNames = { "gamepad_up", "gamepad_down",
            "gamepad_left", "gamepad_right", "gamepad_up_left",
            "gamepad_up_right", "gamepad_down_left", "gamepad_down_right",
            "gamepad_select", "gamepad_start", "gamepad_A", "gamepad_A_turbo",
            "gamepad_B", "gamepad_B_turbo", "gamepad_AB", "gamepad_X",
            "gamepad_Y", "gamepad_TL", "gamepad_TR", "gamepad_TL2",
            "gamepad_TR2" };

    private static final int[] gamepadKeyTitles = { R.string.gamepad_up,
            R.string.gamepad_down, R.string.gamepad_left,
            R.string.gamepad_right, R.string.gamepad_up_left,
            R.string.gamepad_up_right, R.string.gamepad_down_left,
            R.string.gamepad_down_right, R.string.gamepad_select,
            R.string.gamepad_start, R.string.gamepad_A,
            R.string.gamepad_A_turbo, R.string.gamepad_B,
            R.string.gamepad_B_turbo, R.string.gamepad_AB, R.string.gamepad_X,
            R.string.gamepad_Y, R.string.gamepad_TL, R.string.gamepad_TR,
            R.string.gamepad_TL2, R.string.gamepad_TR2, };

    static {
        // Checked once at class load, so a mismatch fails immediately instead of pairing keys with
        // wrong titles in onCreate.
        if (gamepadKeyNames.length != gamepadKeyTitles.length) {
            throw new AssertionError("Key configurations are not consistent");
        }
    }

    /**
     * Builds a fresh list on each call, so callers cannot alter gamepadKeyNames through it.
     */
    private static ArrayList getKeyNameList() {
        ArrayList keyNameList = new ArrayList();
        keyNameList.addAll(Arrays.asList(gamepadKeyNames));
        return keyNameList;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;

        // Only the release of BACK is taken here, and finishing now returns resultCode rather than
        // the initial RESULT_CANCELED when a setting changed.
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	setResult(resultCode);
            finish();
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1: {
            if (resultCode == RESULT_OK) {
                // The returned intent's action string is used as the profile name.
                Map map = KeyProfilesActivity.loadProfile(this, data.getAction());

                SharedPreferences.Editor editor = prefs.edit();

                for (Iterator i = getKeyNameList().iterator(); i.hasNext();) {
                    String key = (String) i.next();
                    Integer value = (Integer) map.get(key);

                    // Keys missing from the profile keep their current binding.
                    if (value != null) {
                        KeyPreference pref = (KeyPreference) findPreference(key);

                        // setKeyCode also refreshes the summary and the preference's saved code,
                        // but does not store the value, hence the editor write below.
                        pref.setKeyCode(value.intValue());

                        editor.putInt(key, value.intValue());
                    }
                }

                // Each changed key fires onSharedPreferenceChanged, which sets resultCode to
                // RESULT_OK.
                editor.commit();
            }

            break;
        }

        case 2: {
            if (resultCode == RESULT_OK) {
                String name = data.getAction();
                // TreeMap keeps the profile's keys sorted by name.
                Map map = new TreeMap();

                for (Iterator i = getKeyNameList().iterator(); i.hasNext();) {
                    String key = (String) i.next();
                    KeyPreference pref = (KeyPreference) findPreference(key);

                    // Reads each preference's current in-memory code, which already includes
                    // bindings accepted in its dialog.
                    map.put(key, new Integer(pref.getKeyCode()));
                }

                KeyProfilesActivity.saveProfile(this, name, map);
            }

            break;
        }
        }
    }

    protected void onCreate(Bundle b) {
        super.onCreate(b);

        addPreferencesFromResource(R.xml.preferences);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Indexed by position in the loop below, so it needs at least as many entries as
        // gamepadKeyNames.
        int[] defaultKeyCodes = DefaultKeys.getDefaultKeyCodes(this);

        PreferenceGroup category = (PreferenceGroup) findPreference("gamepad1");
        for (int i = 0; i < gamepadKeyNames.length; i++) {
            KeyPreference pref = new KeyPreference(this);

            pref.setKey(gamepadKeyNames[i]);
            pref.setTitle(gamepadKeyTitles[i]);
            // Set before addPreference because the preference reads its initial value when
            // attached; the default applies only when no value is stored yet.
            pref.setDefaultValue(defaultKeyCodes[i]);

            category.addPreference(pref);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so change callbacks stop reaching this finished
        // activity.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen prefScreen,
            Preference pref) {
        boolean consumed = true;

        String key = pref.getKey();

        if ("loadKeyProfile".equals(key)) {
            Intent intent = new Intent(this, KeyProfilesActivity.class);
            intent.putExtra("title", getString(R.string.load_profile));
            intent.putExtra("mode", "load");
            // Request codes 1 and 2 select the matching cases in onActivityResult.
            startActivityForResult(intent, 1);
        } else if ("saveKeyProfile".equals(key)) {
            Intent intent = new Intent(this, KeyProfilesActivity.class);
            intent.putExtra("title", getString(R.string.save_profile_title));
            intent.putExtra("mode", "save");
            startActivityForResult(intent, 2);
        } else {
            consumed = super.onPreferenceTreeClick(prefScreen, pref);
        }

        return consumed;
    }

    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only this option shows the restart notice, but every change, key bindings included, sets
        // the OK result.
        if (key.equals("performance_options")) {
            Toast
                    .makeText(this,
                            "The option will take effect when the game restarts.",
                            Toast.LENGTH_SHORT).show();
        }

        resultCode = RESULT_OK;
    }
}
