package info.selnorex.settings;

import android.content.Context;
import android.view.KeyEvent;

/**
 * Default key bindings, one per entry of EmulatorSettings.gamepadKeyNames, in the same order.
 * Keys with no natural default (diagonals, turbo, A+B) are KEYCODE_UNKNOWN.
 */
public final class DefaultKeys {
    private static final int[] gamepadKeyCodes = { KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_UNKNOWN,
            KeyEvent.KEYCODE_UNKNOWN, KeyEvent.KEYCODE_UNKNOWN,
            KeyEvent.KEYCODE_UNKNOWN, KeyEvent.KEYCODE_BUTTON_SELECT,
            KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_BUTTON_A,
            KeyEvent.KEYCODE_UNKNOWN, KeyEvent.KEYCODE_BUTTON_B,
            KeyEvent.KEYCODE_UNKNOWN, KeyEvent.KEYCODE_UNKNOWN,
            KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y,
            KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1,
            KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2 };

    public static int[] getDefaultKeyCodes(Context context) {
        return gamepadKeyCodes;
    }
}
