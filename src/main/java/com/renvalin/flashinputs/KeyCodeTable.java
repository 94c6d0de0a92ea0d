package com.renvalin.flashinputs;

import android.graphics.Point;

/**
 * Static button layout plus the key codes that button indices map to.
 */
public final class KeyCodeTable {

	/**
	 * 23 slots, so indices passed to loadSprites must be 0 through 22.
	 */
	public static final int[] keyCodes = new int[23];
	
	public static int dpadType = 0;

	public static final int[] storedKeyCodes = new int[23];

	public static boolean showDpad;
	public static boolean showKeyboard;
	public static boolean showAButton;
	public static boolean showBButton;
	public static boolean showPButton;
	public static boolean showXButton;
	public static boolean showYButton;
	public static boolean showLButton;
	public static boolean showRButton;

    public static Point scaleButtonPos;
    public static Point keyboardPos;
    public static Point dpadPos;
    public static Point dpadLeftPos;

	public static boolean showScaleButton;
	public static boolean showArrows;
	public static boolean dpadPressed;
	public static boolean keyboardPressed;
	public static int buttonSize;
    public static int dpadSize;
    public static int scaleSize;
    public static int arrowSize;
    public static int arrowGap;

    public static int leftMargin;

    public static Point keyboardSize;
	public static Point aButtonPos;
	public static int aButtonSize;
	public static Point bButtonPos;
	public static int bButtonSize;
    public static Point pButtonPos;
    public static int pButtonSize;
	public static Point xButtonPos;
	public static int xButtonSize;
	public static Point yButtonPos;
	public static int yButtonSize;
	public static Point lButtonPos;
	public static Point rButtonPos;
	public static Point screenCenter;
    public static Point arrowPos;
    public static Point scalePos;
	
	public static final int keyCodeAt(int index) {
		return keyCodes[index];
	}
	

	public static final void resetKeys() {
		
	}
	
	/**
	 * Copies by position; an array longer than 23 throws, and a shorter one leaves the later slots
	 * as they were.
	 */
	public static final void setKeyCodes(int[] keyCodes) {
		
		for (int i = 0; i < keyCodes.length; i++) {
					
			KeyCodeTable.keyCodes[i] = keyCodes[i];
			
		}
		
	}
	
}
