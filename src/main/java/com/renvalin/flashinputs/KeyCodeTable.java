/*
 * Global static table of 23 Android key codes, plus layout settings shared by the controls. Each
 * button stores an index into keyCodes, its slot, and looks the code up through keyCodeAt on every
 * press and release. A call to setKeyCodes therefore takes effect on the next press without
 * reloading any sprites.
 */
package com.renvalin.flashinputs;

import android.graphics.Point;

public final class KeyCodeTable {

	/**
	 * Indices 0 to 22; onResume assigns slots 9 to 14, 18 and 22.
	 */
	public static final int[] keyCodes = new int[23];
	
	public static int dpadType = 0;

	public static final int[] storedKeyCodes = new int[23];

	public static boolean showButtonA;
	public static boolean showButtonB;
	public static boolean showButtonX;
	public static boolean showButtonY;
	public static boolean showButtonP;
	public static boolean showButtonL;
	public static boolean showButtonR;
	public static boolean showKeyboardButton;
	public static boolean showRButton;

    public static Point buttonPPos;
    public static Point buttonLPos;
    public static Point buttonRPos;
    public static Point keyboardButtonPos;

	public static boolean showScaleButton;
	public static boolean showArrows;
	public static boolean dpadPressed;
	public static boolean keyboardPressed;
	public static int buttonSize;
    public static int keyboardButtonRadius;
    public static int scaleSize;
    public static int buttonRadius;
    public static int arrowGap;

    public static int scaleButtonRadius;

    public static Point keyboardSize;
	public static Point dpadAnchor;
	public static int dpadSize;
	public static Point bButtonPos;
	public static int dpadRadius;
    public static Point pButtonPos;
    public static int pButtonSize;
	public static Point buttonAPos;
	public static int xButtonSize;
	public static Point buttonBPos;
	public static int yButtonSize;
	public static Point buttonXPos;
	public static Point buttonYPos;
	public static Point scaleButtonPos;
    public static Point arrowPos;
    public static Point scalePos;
	
	/**
	 * An index outside 0 to 22 throws ArrayIndexOutOfBoundsException.
	 */
	public static final int keyCodeAt(int index) {
		return keyCodes[index];
	}
	

	public static final void resetKeys() {
		
	}
	
	/**
	 * Copies element by element from index 0. A shorter array leaves the remaining entries
	 * unchanged, and an array longer than 23 throws ArrayIndexOutOfBoundsException after the first
	 * 23 are copied. The parameter hides the field, hence the qualified name.
	 */
	public static final void setKeyCodes(int[] keyCodes) {
		
		for (int i = 0; i < keyCodes.length; i++) {
					
			KeyCodeTable.keyCodes[i] = keyCodes[i];
			
		}
		
	}
	
}
