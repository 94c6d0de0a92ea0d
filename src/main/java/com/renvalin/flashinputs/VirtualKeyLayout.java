/*
 * Builds and runs an on-screen controller. configure reads preferences and KeyCodeTable key
 * assignments to choose which buttons exist, sizes and places them from the display size, and
 * fills controls. onTouch routes each pointer to the control that owns it, or else to the first
 * enabled control it hits. rebuildKeyEvents collects each control's pending event into keyEvents,
 * and dispatchActions checks held controls for the codes that toggle mode or fire the listener.
 * Most layout values live in static KeyCodeTable fields shared with the controls, and draw does
 * nothing until configure has finished and visible is set.
 */
package com.renvalin.flashinputs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.microedition.khronos.opengles.GL10;

public final class VirtualKeyLayout {
	private boolean ready = false;
	/**
	 * Set from vkey_alpha divided by 10, so the default 10 gives full opacity.
	 */
	private float alpha = 1.0f;
	
	/**
	 * Order matters: onTouch gives a new pointer to the first hit, so earlier entries win
	 * overlaps, and the dpad is always added last.
	 */
	public ArrayList<InputButton> controls = new ArrayList<InputButton>();
	private boolean compactLayout = false;
    /**
     * draw returns at once while this is false.
     */
    public boolean visible = false;
	
	public InputButton buttonA;
	public InputButton buttonB;
    public InputButton buttonX;
	public InputButton buttonY;
	public InputButton buttonP;
	public InputButton buttonL;
	public InputButton buttonR;
	public InputButton scaleButton;
	public InputButton keyboardButton;

	public DpadControl dpad;
	private int lastActionTotal = 0;
	private KeyActionListener listener = null;
	/**
	 * Cleared and refilled by rebuildKeyEvents; a copy-on-write set lets readers iterate a
	 * snapshot while it is replaced.
	 */
	public CopyOnWriteArraySet<KeyEvent> keyEvents = new CopyOnWriteArraySet<KeyEvent>();
	
	private int pendingCount = 0;
	
	public final int modeShow = 0;
	public final int modeHide = 1;	
	/**
	 * Starts hidden, so the applyMode call at the end of configure disables every control except
	 * keyboardButton.
	 */
	private int mode = modeHide;
	
	/**
	 * A named store read for runFromGameEntry, apart from the default preferences that configure
	 * reads for size, alpha and dpad frame.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	/**
	 * keyboardButton is left out of both loops, so toggling the mode never enables or disables it.
	 */
	private void applyMode() {
		// Any mode value other than 0 or 1 leaves every control unchanged.
		if (mode == modeShow) {
			for(int i = 0; i < controls.size(); i++) {
				if (controls.get(i) != keyboardButton) {
					controls.get(i).setEnabled(true);
				}
			}
		} else if (mode == modeHide) {
			for(int i = 0; i < controls.size(); i++) {
				if (controls.get(i) != keyboardButton) {
					controls.get(i).setEnabled(false);
				}
			}			
		}				
	}
		
	/**
	 * controls stays empty until configure chooses which buttons to add.
	 */
	public VirtualKeyLayout(Context context) {
		prefs = context.getSharedPreferences("appcenter_prefs", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		KeyCodeTable.resetKeys();
		
		buttonA = new InputButton(context);
		buttonB = new InputButton(context);
        buttonP = new InputButton(context);
		buttonX = new InputButton(context);
		buttonY = new InputButton(context);
		buttonL = new InputButton(context);
		buttonR = new InputButton(context);
		scaleButton = new InputButton(context);
		// scaleButton and keyboardButton act once per press and never queue key events.
		scaleButton.markOneShot();
		scaleButton.sendKeyEvents = false;
		keyboardButton = new InputButton(context);
		keyboardButton.markOneShot();
		keyboardButton.sendKeyEvents = false;
		
		dpad = new DpadControl(context);
	}

	/**
	 * Each control hands over its pending event through consumeKeyEvent; controls with none give
	 * null and are skipped.
	 */
	public final void rebuildKeyEvents() {
		keyEvents.clear();
		for(int i = 0; i < controls.size(); i++) {
			KeyEvent e = controls.get(i).consumeKeyEvent();
			if (e != null) {
				keyEvents.add(e);
			}
		}
	}
	
	public final void configure(Context context, int displayWidth, int displayHeight) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);		
		
		// Example: vkey_size 15 gives a sizeFactor of 1.5, which scales the dpad, P button and
		// button radius but not the positions.
		float sizeFactor = prefs.getInt("vkey_size", 10)/10.0f;
		alpha = prefs.getInt("vkey_alpha", 10)/10.0f;
		InputAssets.dpadDefault = prefs.getString("dpad_options", InputAssets.dpadFrame1);

		for(int i = 0; i < controls.size(); i++) {
			// Clears each pointer claim left from the previous layout so no control keeps an old
			// finger.
			controls.get(i).pointerId = -1;
		}
	
		KeyCodeTable.showButtonA = false;
		KeyCodeTable.showButtonB = false;
        KeyCodeTable.showButtonP = false;
		KeyCodeTable.showButtonX = false;
		KeyCodeTable.showButtonY = false;
		
		KeyCodeTable.showButtonL = false;
		KeyCodeTable.showButtonR = false;
		KeyCodeTable.dpadPressed = true;
		KeyCodeTable.keyboardPressed = true;
		KeyCodeTable.showRButton = true; 
		KeyCodeTable.showKeyboardButton = true; 
		KeyCodeTable.showScaleButton = true; 
		KeyCodeTable.showArrows = true;	
		
		// Slots 11 to 14 hold the codes for A, B, X and Y; a nonzero code shows the button.
		if (KeyCodeTable.keyCodeAt(11) != 0) {
			KeyCodeTable.showButtonA = true;
		}
		if (KeyCodeTable.keyCodeAt(12) != 0) {
			KeyCodeTable.showButtonB = true;
		}
		if (KeyCodeTable.keyCodeAt(13) != 0) {
			KeyCodeTable.showButtonX = true;
		}
		if (KeyCodeTable.keyCodeAt(14) != 0) {
			KeyCodeTable.showButtonY = true;
		}
		// compactLayout is false only when all four face buttons are shown.
		if (KeyCodeTable.showButtonA && KeyCodeTable.showButtonB && KeyCodeTable.showButtonX && KeyCodeTable.showButtonY) {
			compactLayout = false;
		} else {
			compactLayout = true;
		}
		// With A, B and Y but no X, Y is swapped for the P button.
		if (KeyCodeTable.showButtonA && KeyCodeTable.showButtonB
                && !KeyCodeTable.showButtonX && KeyCodeTable.showButtonY) {
            KeyCodeTable.showButtonY = false;
			KeyCodeTable.showButtonP = true;
        }
		 			
		// The ratio of referenceDpi to DisplayMetrics.DENSITY_HIGH scales every size and offset
		// below.
		float layoutScale = InputAssets.referenceDpi/DisplayMetrics.DENSITY_HIGH;
		
		// wide displays use at least a 1.2 scale
		if (displayWidth > 960) {
			// Example: a ratio of 1.0 on a 1280-wide display becomes 1.2; a width of exactly 960
			// keeps the ratio.
			layoutScale = (InputAssets.referenceDpi/DisplayMetrics.DENSITY_HIGH < 1.2f) ? 1.2f : InputAssets.referenceDpi/DisplayMetrics.DENSITY_HIGH;
		}

		// Example: scale 1.2 and displayHeight 720 at or above overlayHeight give anchor (144,
		// 576); a shorter display lifts it to 140*scale from the bottom.
		KeyCodeTable.dpadAnchor  = new Point((int)(120f * layoutScale),
				displayHeight - ( ( displayHeight >= InputAssets.overlayHeight ? (int)(120f * layoutScale)
						                                                                : (int)(140f * layoutScale) ) ) );
		KeyCodeTable.dpadSize = (int)(90f * layoutScale * sizeFactor);

		KeyCodeTable.pButtonSize = (int)(50f * layoutScale * sizeFactor);
        KeyCodeTable.dpadRadius = (int)(190f * layoutScale);

        KeyCodeTable.buttonRadius = (int)(50f * layoutScale * sizeFactor);
		KeyCodeTable.xButtonSize = (int)(102f * layoutScale);
		KeyCodeTable.yButtonSize = (int)(48f * layoutScale);
		KeyCodeTable.buttonAPos  = new Point(displayWidth - (int)(60f * layoutScale),
				                             displayHeight - (int)(120f * layoutScale));
		KeyCodeTable.buttonBPos  = new Point(displayWidth - (int)(156f * layoutScale),
				displayHeight - (int)(60f * layoutScale));
		KeyCodeTable.buttonXPos  = new Point(displayWidth - (int)(156f * layoutScale),
				displayHeight - (int)(180f * layoutScale));
		KeyCodeTable.buttonYPos  = new Point(displayWidth - (int)(252f * layoutScale),
				displayHeight - (int)(120f * layoutScale));
		KeyCodeTable.buttonLPos = new Point(displayWidth - (int)(252f * layoutScale),
				displayHeight - (int)(220f * layoutScale));
		KeyCodeTable.buttonRPos = new Point(displayWidth - (int)(60f * layoutScale),
				displayHeight - (int)(220f * layoutScale));
		KeyCodeTable.buttonPPos  = new Point(displayWidth - (int)(262f * layoutScale),
				displayHeight - (int)(60f * layoutScale));

		KeyCodeTable.bButtonPos  = new Point((int)(60f * layoutScale),
				(int)(60f * layoutScale));

        KeyCodeTable.pButtonPos  = new Point((int)(60f * layoutScale),
                (int)(120f * layoutScale)); // p button

        KeyCodeTable.arrowPos    = new Point(displayWidth - (int)(130f * layoutScale),
				(int)(50f * layoutScale));
		KeyCodeTable.arrowGap    = (int)(20f * layoutScale);
		KeyCodeTable.keyboardButtonPos = new Point(displayWidth - (int)(60f * layoutScale),
				(int)(50f * layoutScale));
		KeyCodeTable.keyboardButtonRadius = (int)(30f * layoutScale);

		KeyCodeTable.keyboardSize = new Point(displayWidth - (int)(400f * layoutScale),
				                              (int)(50f * layoutScale));
		KeyCodeTable.buttonSize   = (int)(30f * layoutScale);
		KeyCodeTable.scaleSize    = (int)(30f * layoutScale);
		KeyCodeTable.scalePos = new Point(displayWidth - (int)(320f * layoutScale),
				                          (int)(50f * layoutScale));

		KeyCodeTable.scaleButtonPos = new Point(displayWidth - (int)(60f * layoutScale), (int)(120f * layoutScale));
		KeyCodeTable.scaleButtonRadius = (int)(layoutScale * 30f);

		dpad.active = true;
		// The pad sits at 1.2x and 0.9x the coordinates of dpadAnchor, with size 1.5 times
		// dpadSize and dpadRadius as its hit radius.
		Point centerPoint = new Point((int)(KeyCodeTable.dpadAnchor.x * 1.2), (int)(KeyCodeTable.dpadAnchor.y * 0.9));
		
		// Example: anchor (144,576) and scale 1.2 with sizeFactor 1 give center (172,518), size
		// 162 and hit radius 228.
		dpad.setLayout(centerPoint, (int)(KeyCodeTable.dpadSize*1.5), KeyCodeTable.dpadRadius);
		buttonA.setPositionAndRadius(KeyCodeTable.buttonAPos, KeyCodeTable.buttonRadius);
		buttonA.dpadMode = compactLayout;
		buttonB.setPositionAndRadius(KeyCodeTable.buttonBPos, KeyCodeTable.buttonRadius);
		buttonB.dpadMode = compactLayout;
		buttonX.setPositionAndRadius(KeyCodeTable.buttonXPos, KeyCodeTable.buttonRadius);
		buttonX.dpadMode = compactLayout;
		buttonY.setPositionAndRadius(KeyCodeTable.buttonYPos, KeyCodeTable.buttonRadius);
		buttonY.dpadMode = compactLayout;
        buttonP.setPositionAndRadius(KeyCodeTable.buttonPPos, KeyCodeTable.buttonRadius);
        buttonP.dpadMode = compactLayout;
        buttonL.setPositionAndRadius(KeyCodeTable.buttonLPos, KeyCodeTable.buttonRadius - 10);
		buttonL.markReady();
		buttonR.setPositionAndRadius(KeyCodeTable.buttonRPos, KeyCodeTable.buttonRadius - 10);
		buttonR.markReady();

		scaleButton.setPositionAndRadius(KeyCodeTable.scaleButtonPos, KeyCodeTable.scaleButtonRadius);

		keyboardButton.setPositionAndRadius(KeyCodeTable.keyboardButtonPos, KeyCodeTable.keyboardButtonRadius);
		
		// Add order fixes touch priority: A, B, P, X, Y, L, R, scale, keyboard, then dpad.
		controls.clear();		
		if (KeyCodeTable.showButtonA) {
			controls.add(buttonA);
		} 
		if (KeyCodeTable.showButtonB) {
			controls.add(buttonB);
		} 
		if (KeyCodeTable.showButtonP) {
			controls.add(buttonP);
		}
		if (KeyCodeTable.showButtonX) {
			controls.add(buttonX);
		} 
		if (KeyCodeTable.showButtonY) {
			controls.add(buttonY);
		} 
		if (KeyCodeTable.showButtonL) {
			controls.add(buttonL);
		} 
		if (KeyCodeTable.showButtonR) {
			controls.add(buttonR);
		} 
		if (KeyCodeTable.showScaleButton) {
			controls.add(scaleButton);
		} 
		if (KeyCodeTable.showKeyboardButton) {
			controls.add(keyboardButton);
		} 

		controls.add(dpad);

		// applyMode runs next but never touches keyboardButton, so this disable stays in effect.
		if (this.prefs.getBoolean("runFromGameEntry", false)) {
			if (InputAssets.overlayMargin != 1) {
				keyboardButton.setEnabled(false);
			}
		}

		// ready is set only after every field above is filled, so draw never sees a partial
		// layout.
		ready = true;
        applyMode();
	}

	public final void setListener(KeyActionListener listener) {
		this.listener = listener;		
	}

	/**
	 * alpha is applied through glColor4f for every control and reset afterwards so later GL
	 * drawing is not tinted.
	 */
	public final void draw(GL10 gl) {
		boolean adjusted = false;

        if (!ready || !visible)
            return;

        if (alpha != 1.0f) {
			adjusted = true;
			gl.glColor4f(1f,1f,1f,alpha);
		}

		for (int i = 0; i < controls.size(); ++i) {
			// A control draws only when it is both ready and enabled, so hidden mode removes
			// everything but keyboardButton from view.
			if (controls.get(i).isReady() && controls.get(i).isEnabled()) {
				controls.get(i).draw(gl);				
			}
		}
		
		if (adjusted) {
			gl.glColor4f(1f,1f,1f,1f);
		}
	}
	
	public final boolean onTouch(MotionEvent e) {
		boolean consumed = false;

		// The same getAction value goes to every pointer's handler, and pointers at x of zero or
		// less are ignored.
		for (int i = 0; i < e.getPointerCount(); i++) {				
			boolean hooked = false;
			
			int pointerId = e.getPointerId(i);
			int action = e.getAction();
			int x = (int)e.getX(i);
			int y = (int)e.getY(i);
    		
    		if (x > 0) {
				for (int k = 0; k < controls.size(); ++k) {
					boolean hit = controls.get(k).hitTest(x, y);
					// A control that already owns this pointer keeps getting moves while the
					// finger is inside it or while the control is active, as the dpad is;
					// otherwise its press is cancelled.
					if (controls.get(k).pointerId == pointerId) {
						 if (hit || controls.get(k).active) {
							 controls.get(k).handleTouch(action, x, y, e);
							 hooked = true;
							 consumed = true;
							 break;
						 } else if (!hit && controls.get(k).active == false) {
	    					 controls.get(k).cancelPress();
	    					 hooked = false;
	    					 consumed = true;
	    					 break;
						 }
    					 consumed = true;
					}
				}
				
				// An unclaimed pointer goes to the first enabled control it hits; handleTouch runs
				// before pressKey so the dpad's direction is set before its slot is read.
				if (!hooked) {
					for (int k = 0; k < controls.size(); ++k) {
						InputButton c = controls.get(k);
						if (c.hitTest(x, y)) {
							if (c.isEnabled()) {
								c.pointerId = pointerId;
								c.handleTouch(action, x, y, e);
								c.pressKey();
								consumed = true;
								break;								
							}
						}
					}
				}
			}
		}

		return consumed;
	}
	
	/**
	 * Each held control's slot is looked up in KeyCodeTable: 1022 flips mode between show and
	 * hide, 1018 calls the listener, and any other code adds to total.
	 */
	public final void dispatchActions() {
		int total = 0;
		for (int i = 0; i < controls.size(); ++i) {
			InputButton c = controls.get(i);
			if (c.isPointerDown()) {
				int slot = c.nextSlot();
				int keyCode = KeyCodeTable.keyCodeAt(slot);

				switch (keyCode) {
				case 1022:
					// Example: mode 1 becomes 2 and then 0, which is modeShow.
					mode++;
					mode %= 2;
					applyMode();
					break;
				case 1018:
					if (listener != null)
						listener.onAction();
					break;
				default:
					total += keyCode;
				}
			}
		}
		// lastActionTotal is kept in step with total only while a listener is set.
		if (listener != null) {			
			if (lastActionTotal != total) {
				lastActionTotal = total;
			}
		}
	}	
}
