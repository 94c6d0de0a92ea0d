/*
 * Dialog preference that captures one key press and stores its Android key code as an int. While
 * the dialog is open, any key except HOME, POWER and MENU becomes the new code and closes the
 * dialog as if confirmed, while the positive button clears the binding to KEYCODE_UNKNOWN. keyCode
 * holds the value being edited and savedKeyCode the last accepted one, so a cancelled dialog
 * restores the old code. Accepted codes are persisted and shown as the summary through a fixed
 * table of names.
 */
package info.selnorex.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.com.com.sns.gdp.superbomberman4.R;

/**
 * A specialized DialogPreference used for setting key bindings.
 */
public class KeyPreference extends DialogPreference implements
DialogInterface.OnKeyListener {
    private Resources resources;
    
    /**
     * Code being edited; differs from savedKeyCode only while the dialog is open.
     */
    private int keyCode;
    /**
     * Last accepted or restored code; onDialogClosed falls back to it on cancel.
     */
    private int savedKeyCode;
    
    public KeyPreference(Context context) {
        this(context, null);
    }
    
    public KeyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        resources = context.getResources();
        
        setPositiveButtonText(R.string.key_clear);
        // Replaced by any default set later, as EmulatorSettings does; XML defaults go through
        // onGetDefaultValue instead.
        setDefaultValue(KeyEvent.KEYCODE_UNKNOWN);
    }
    
    private void updateSummary() {
        final String summary;
        
        // KEYCODE_UNKNOWN shows the key_none string, listed codes show a fixed name such as
        // "Button A" for KEYCODE_BUTTON_A, and an unlisted code such as KEYCODE_TAB shows the
        // key_unknown string.
        switch (keyCode) {
        case KeyEvent.KEYCODE_UNKNOWN:
            summary = resources.getString(R.string.key_none);
            break;
            
        case KeyEvent.KEYCODE_BACK:
            summary = "BACK";
            break;
            
        case KeyEvent.KEYCODE_SEARCH:
            summary = "SEARCH";
            break;
            
        case KeyEvent.KEYCODE_0:
            summary = "0";
            break;
            
        case KeyEvent.KEYCODE_1:
            summary = "1";
            break;
            
        case KeyEvent.KEYCODE_2:
            summary = "2";
            break;
            
        case KeyEvent.KEYCODE_3:
            summary = "3";
            break;
            
        case KeyEvent.KEYCODE_4:
            summary = "4";
            break;
            
        case KeyEvent.KEYCODE_5:
            summary = "5";
            break;
            
        case KeyEvent.KEYCODE_6:
            summary = "6";
            break;
            
        case KeyEvent.KEYCODE_7:
            summary = "7";
            break;
            
        case KeyEvent.KEYCODE_8:
            summary = "8";
            break;
            
        case KeyEvent.KEYCODE_9:
            summary = "9";
            break;
            
        case KeyEvent.KEYCODE_A:
            summary = "A";
            break;
            
        case KeyEvent.KEYCODE_B:
            summary = "B";
            break;
            
        case KeyEvent.KEYCODE_C:
            summary = "C";
            break;
            
        case KeyEvent.KEYCODE_D:
            summary = "D";
            break;
            
        case KeyEvent.KEYCODE_E:
            summary = "E";
            break;
            
        case KeyEvent.KEYCODE_F:
            summary = "F";
            break;
            
        case KeyEvent.KEYCODE_G:
            summary = "G";
            break;
            
        case KeyEvent.KEYCODE_H:
            summary = "H";
            break;
            
        case KeyEvent.KEYCODE_I:
            summary = "I";
            break;
            
        case KeyEvent.KEYCODE_J:
            summary = "J";
            break;
            
        case KeyEvent.KEYCODE_K:
            summary = "K";
            break;
            
        case KeyEvent.KEYCODE_L:
            summary = "L";
            break;
            
        case KeyEvent.KEYCODE_M:
            summary = "M";
            break;
            
        case KeyEvent.KEYCODE_N:
            summary = "N";
            break;
            
        case KeyEvent.KEYCODE_O:
            summary = "O";
            break;
            
        case KeyEvent.KEYCODE_P:
            summary = "P";
            break;
            
        case KeyEvent.KEYCODE_Q:
            summary = "Q";
            break;
            
        case KeyEvent.KEYCODE_R:
            summary = "R";
            break;
            
        case KeyEvent.KEYCODE_S:
            summary = "S";
            break;
            
        case KeyEvent.KEYCODE_T:
            summary = "T";
            break;
            
        case KeyEvent.KEYCODE_U:
            summary = "U";
            break;
            
        case KeyEvent.KEYCODE_V:
            summary = "V";
            break;
            
        case KeyEvent.KEYCODE_W:
            summary = "W";
            break;
            
        case KeyEvent.KEYCODE_X:
            summary = "X";
            break;
            
        case KeyEvent.KEYCODE_Y:
            summary = "Y";
            break;
            
        case KeyEvent.KEYCODE_Z:
            summary = "Z";
            break;
            
        case KeyEvent.KEYCODE_AT:
            summary = "@";
            break;
            
        case KeyEvent.KEYCODE_COMMA:
            summary = ",";
            break;
            
        case KeyEvent.KEYCODE_DEL:
            summary = "DEL";
            break;
            
        case KeyEvent.KEYCODE_PERIOD:
            summary = ".";
            break;
            
        case KeyEvent.KEYCODE_DPAD_CENTER:
        	summary = "DPAD Center";
        	break;
        	
        case KeyEvent.KEYCODE_ENTER:
            summary = "ENTER";
            break;
            
        case KeyEvent.KEYCODE_FOCUS:
            summary = "FOCUS";
            break;
            
        case KeyEvent.KEYCODE_SHIFT_LEFT:
            summary = "SHIFT (left)";
            break;
            
        case KeyEvent.KEYCODE_SHIFT_RIGHT:
            summary = "SHIFT (right)";
            break;
            
        case KeyEvent.KEYCODE_SPACE:
            summary = "SPACE";
            break;
            
        case KeyEvent.KEYCODE_ALT_LEFT:
            summary = "ALT (left)";
            break;
            
        case KeyEvent.KEYCODE_ALT_RIGHT:
            summary = "ALT (right)";
            break;
            
        case KeyEvent.KEYCODE_CALL:
            summary = "CALL";
            break;
            
        case KeyEvent.KEYCODE_CAMERA:
            summary = "CAMERA";
            break;
            
        case KeyEvent.KEYCODE_DPAD_UP:
            summary = "DPAD Up";
            break;
            
        case KeyEvent.KEYCODE_DPAD_DOWN:
            summary = "DPAD Down";
            break;
            
        case KeyEvent.KEYCODE_DPAD_LEFT:
            summary = "DPAD Left";
            break;
            
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            summary = "DPAD Right";
            break;
            
        case KeyEvent.KEYCODE_VOLUME_UP:
            summary = "Volume UP";
            break;
            
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            summary = "Volume DOWN";
            break;
            
        case KeyEvent.KEYCODE_BUTTON_START:
        	summary = "Start";
        	break;
        	
        case KeyEvent.KEYCODE_BUTTON_A:
        	summary = "Button A";
        	break;
        	
        case KeyEvent.KEYCODE_BUTTON_B:
        	summary = "Button B";
        	break;
        	
        case KeyEvent.KEYCODE_BUTTON_X:
        	summary = "Button X";
        	break;
        	
        case KeyEvent.KEYCODE_BUTTON_Y:
        	summary = "Button Y";
        	break;
        	
        case KeyEvent.KEYCODE_BUTTON_L1:
        	summary = "Button L1";
        	break;
        	
        case KeyEvent.KEYCODE_BUTTON_R1:
        	summary = "Button R1";
        	break;
        	
        case KeyEvent.KEYCODE_BUTTON_L2:
        	summary = "Button L2";
        	break;
        	
        case KeyEvent.KEYCODE_BUTTON_R2:
        	summary = "Button R2";
        	break;
        	
        case KeyEvent.KEYCODE_BUTTON_Z:
        	summary = "Button Z";
        	break;
        	
        case KeyEvent.KEYCODE_BUTTON_C:
        	summary = "Button C";
        	break;
        	
        case KeyEvent.KEYCODE_BUTTON_SELECT:
        	summary = "Select";
        	break;
        	
        default:
            summary = resources.getString(R.string.key_unknown);
            break;
        }
        
        setSummary(summary);
    }
    
    public final int getKeyCode() {
        return keyCode;
    }
    
    /**
     * For updates from outside, such as loading a profile: sets both codes so a later cancel keeps
     * the new value, and leaves storage to the caller.
     */
    public final void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
        this.savedKeyCode = keyCode;
        updateSummary();
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button is labelled key_clear, so pressing it clears the binding before
        // super records a positive result.
        if (which == AlertDialog.BUTTON1) {
            keyCode = KeyEvent.KEYCODE_UNKNOWN;
        }
        
        super.onClick(dialog, which);
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        
        // A cancel restores the last accepted code; a positive close persists keyCode, which is
        // KEYCODE_UNKNOWN after a clear.
        if (!positiveResult) {
            keyCode = savedKeyCode;
        } else {
            savedKeyCode = keyCode;
            persistInt(keyCode);
            updateSummary();
        }
    }
    
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default as an integer, falling back to KEYCODE_UNKNOWN.
        return a.getInteger(index, KeyEvent.KEYCODE_UNKNOWN);
    }
    
    /**
     * The keyCode parameter shadows the field, hence this.keyCode below.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean processed = false;
        
        boolean ignoreKey;
        
        // These keys are not captured; returning false leaves them unconsumed.
        switch (keyCode) {
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_POWER:
        case KeyEvent.KEYCODE_MENU:
            ignoreKey = true;
            break;
            
        default:
            ignoreKey = false;
            break;
        }
        
        // Any other key event, whether down or up, is captured on first arrival.
        if (!ignoreKey) {
            this.keyCode = keyCode;
            
            // Calls super.onClick directly so a positive result is recorded without this class's
            // onClick, which would reset the captured code to KEYCODE_UNKNOWN.
            super.onClick(dialog, DialogInterface.BUTTON1);
            dialog.dismiss();
            
            processed = true;
        }
        
        return processed;
    }
    
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        
        // Registering this class as the key listener routes key presses to onKey while the dialog
        // shows.
        builder.setMessage(R.string.press_key_prompt).setOnKeyListener(this);
    }
    
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // restoreValue is true when a value is already stored; otherwise the supplied default is
        // used, and it is not written to storage here.
        this.savedKeyCode = restoreValue ?
            getPersistedInt(KeyEvent.KEYCODE_UNKNOWN) : (Integer) defaultValue;
            this.keyCode = savedKeyCode;
            updateSummary();
    }
    
    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        
        Dialog dialog = getDialog();
        
        if (dialog != null) {
            // Undoes the flag AlertDialog may set when no view accepts text input, so the dialog
            // window can interact with an input method.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }
}
