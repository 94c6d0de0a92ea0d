/*
 * Turns touches on an on-screen pad into a Direction and then into key events, and draws each arm
 * of the pad with GL sprites. handleTouch sorts the touch point against a center square that
 * reaches size/3 from center on each side. nextSlot maps the chosen direction to a KeyCodeTable
 * slot, and pressKey and releaseKey build down and up events into pendingEvent from the remembered
 * downKeyCode. The static KeyCodeTable.dpadType is read by both touch sorting and drawing, so the
 * two stay matched. setLayout must run before hitTest, handleTouch or draw because center starts
 * null.
 */
package com.renvalin.flashinputs;

import android.content.Context;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * On-screen directional pad drawn with GL sprites; which arms it shows and answers to depends on
 * KeyCodeTable.dpadType (0: all four, 1: left and right, 2: top and bottom).
 */
public final class DpadControl extends InputButton {
	/**
	 * A copy of the caller's point, so later changes to that Point do not move the pad.
	 */
	private Point center;
	/**
	 * Full extent of the pad; the arm bands start size/3 from center and each arm sprite is
	 * size*2/3 square.
	 */
	private int size;
	/**
	 * Reach of the circular hit test, set apart from size, so the touchable area can be larger
	 * than the drawn arms.
	 */
	private int hitRadius;
	
	private SpriteTexture topIcon;
	private SpriteTexture leftIcon;
	private SpriteTexture bottomIcon;
	private SpriteTexture rightIcon;
	/**
	 * Background drawn under an arm when that arm is not the current direction; activeIcon
	 * replaces it for the pressed arm.
	 */
	private SpriteTexture idleIcon;
	private SpriteTexture activeIcon;
	
	public DpadControl(Context context) {
		super(context);
	}

	public final void setLayout(Point center, int size, int radius) {
		this.center = new Point(center);
		this.size = size;
		this.hitRadius = radius;
	}
	
	/**
	 * Each path serves as both the sprite's name and the bitmap to load; any sprite left null is
	 * skipped when drawing.
	 */
	public final void loadIcons(String top, String left, String bottom, String right, String idle, String active) {
		topIcon = new SpriteTexture(top, InputAssets.loadBitmap(top));
		leftIcon = new SpriteTexture(left, InputAssets.loadBitmap(left));
		bottomIcon = new SpriteTexture(bottom, InputAssets.loadBitmap(bottom));
		rightIcon = new SpriteTexture(right, InputAssets.loadBitmap(right));
		
		idleIcon = new SpriteTexture(idle, InputAssets.loadBitmap(idle));
		activeIcon = new SpriteTexture(active, InputAssets.loadBitmap(active));
	}
	
	@Override
	public final void releaseTextures(GL10 gl) {
		if (topIcon != null) topIcon.releaseTexture(gl);
		if (leftIcon != null) leftIcon.releaseTexture(gl);
		if (bottomIcon != null) bottomIcon.releaseTexture(gl);
		if (rightIcon != null) rightIcon.releaseTexture(gl);
		
		if (idleIcon != null) idleIcon.releaseTexture(gl);
		if (activeIcon != null) activeIcon.releaseTexture(gl);
		
		topIcon = null;
		leftIcon = null;
		bottomIcon = null;
		rightIcon = null;
		
		idleIcon = null;
		activeIcon = null;
	}
	
	@Override
	public final boolean hitTest(int touchX, int touchY) {
		// The hit area is a circle of hitRadius around center, not the square bands that
		// handleTouch uses.
		return GeometryUtil.distance(center.x, center.y, touchX, touchY) <= hitRadius;
	}
	
	/**
	 * Stays null until the first handleTouch, and nextSlot then gives slot 0.
	 */
	private Direction direction;
	
	@Override
	public final boolean handleTouch(int action, int x, int y, MotionEvent e) {
		// Example: center (200,300), size 90, so size/3 is 30; touch (210,260) has x inside
		// 170..230 and y below 270, giving TOP. Bounds are strict, so x of exactly 170 gives NONE,
		// as do the corners, so no diagonal is ever chosen here.
		if (KeyCodeTable.dpadType != 1) {
			if (x > center.x - size/3 && x < center.x + size/3 && y < center.y - size/3) {
				direction = Direction.TOP;
			} else if (x > center.x - size/3 && x < center.x + size/3 && y > center.y + size/3) {
				direction = Direction.BOTTOM;
			} else if (y > center.y - size/3 && y < center.y + size/3 && x < center.x - size/3) {
				direction = Direction.LEFT;
			} else if (y > center.y - size/3 && y < center.y + size/3 && x > center.x + size/3) {
				direction = Direction.RIGHT;
			} else {
				direction = Direction.NONE;
			}
		} else {
			// With dpadType 1 only the lower band is live: the touch must be below center+size/3
			// and left or right of the center square.
			if (y > center.y + size/3 && x < center.x - size/3) { // along the lower-left axis
				// Example: center (200,300), size 90; touch (160,340) has y over 330 and x under
				// 170, giving LEFT.
				direction = Direction.LEFT;
			} else if (y > center.y + size/3 && x > center.x + size/3) {
				direction = Direction.RIGHT;
			} else {
				direction = Direction.NONE;
			}			
		}

		// On release the key-up is built before the direction is cleared, and pointerId -1
		// frees the pad for the next pointer to claim.
		if (isReleaseTrigger(action, e)) {
			releaseKey();			
			direction = Direction.NONE;
			pointerId = -1; // release the pointer
		}
		return true;		
	}

	/**
	 * Screen coordinates are moved to an origin at the overlay's center by subtracting half its
	 * size, and y is negated; the sprite spans center.x-size/3 to center.x+size/3.
	 */
	private void drawTop(GL10 gl) {
		int vsw = InputAssets.overlayWidth,
		    vsh = InputAssets.overlayHeight;
		
		if (direction == Direction.TOP) {
			if (activeIcon != null) activeIcon.draw((GL11)gl,
					center.x - size/3 - vsw/2,
					-(center.y - size/3 - vsh/2),
					size * 2/3,
					size * 2/3);
		} else {
			if (idleIcon != null) idleIcon.draw((GL11)gl,
					center.x - size/3 - vsw/2,
					-(center.y - size/3 - vsh/2),
					size * 2/3,
					size * 2/3);
		}
		if (topIcon != null) topIcon.draw((GL11)gl,
				center.x - size/3 - vsw/2,
				-(center.y - size/3 - vsh/2),
				size * 2/3,
				size * 2/3);
	}
	
	private void drawLeft(GL10 gl) {
		// The left arm spans center.x-size to center.x-size/3, one band left of the top arm.
		int vsw = InputAssets.overlayWidth,
	        vsh = InputAssets.overlayHeight;
		// In the dpadType 1 layout the left and right arms drop to size below center instead of
		// size/3, matching the lower band used by handleTouch.
		int multiplier = (KeyCodeTable.dpadType == 1) ? 3 : 1;
		if (direction == Direction.LEFT) {
			if (activeIcon != null) activeIcon.draw((GL11)gl,
					center.x - size - vsw/2,
					-(center.y + size*multiplier/3 - vsh/2),
					size * 2/3,
					size * 2/3);
		} else {
			if (idleIcon != null) idleIcon.draw((GL11)gl,
					center.x - size - vsw/2,
					-(center.y + size*multiplier/3 - vsh/2),
					size * 2/3,
					size * 2/3);
		}
		if (leftIcon != null) leftIcon.draw((GL11)gl,
				center.x - size - vsw/2,
				-(center.y + size*multiplier/3 - vsh/2),
				size * 2/3,
				size * 2/3);
	}
	
	private void drawBottom(GL10 gl) {
		// The bottom arm shares the top arm's x but sits at center.y+size instead of
		// center.y-size/3.
		int vsw = InputAssets.overlayWidth,
		    vsh = InputAssets.overlayHeight;

		if (direction == Direction.BOTTOM) {
			if (activeIcon != null) activeIcon.draw((GL11)gl,
					center.x - size/3 - vsw/2,
					-(center.y + size - vsh/2),
					size * 2/3,
					size * 2/3);
		} else {
			if (idleIcon != null) idleIcon.draw((GL11)gl,
					center.x - size/3 - vsw/2,
					-(center.y + size - vsh/2),
					size * 2/3,
					size * 2/3);			
		}

		if (bottomIcon != null) bottomIcon.draw((GL11)gl, 
				center.x - size/3 - vsw/2, 
				-(center.y + size - vsh/2),
				size * 2/3,
				size * 2/3);
	}
	
	private void drawRight(GL10 gl) {
		int vsw = InputAssets.overlayWidth,
	        vsh = InputAssets.overlayHeight;
		// The right arm starts at center.x+size/3 and mirrors the left arm's row, including the
		// dpadType 1 drop.
		int multiplier = (KeyCodeTable.dpadType == 1) ? 3 : 1;
		
		if (direction == Direction.RIGHT) {
			if (activeIcon != null) activeIcon.draw((GL11)gl,
					center.x + size/3 - vsw/2, 
					-(center.y + size*multiplier/3 - vsh/2),
					size * 2/3,
					size * 2/3);			
		} else {
			if (idleIcon != null) idleIcon.draw((GL11)gl,
					center.x + size/3 - vsw/2, 
					-(center.y + size*multiplier/3 - vsh/2),
					size * 2/3,
					size * 2/3);
		}
		
		if (rightIcon != null) rightIcon.draw((GL11)gl,
				center.x + size/3 - vsw/2, 
				-(center.y + size*multiplier/3 - vsh/2),
				size * 2/3,
				size * 2/3);
	}
	
	/**
	 * Any dpadType other than 0, 1 or 2 draws nothing.
	 */
	@Override
	public final void draw(GL10 gl) {
		// Each arm draws its idle or active background first and its icon on top.
		if (KeyCodeTable.dpadType == 0) {
			drawTop(gl);
			drawLeft(gl);
			drawBottom(gl);
			drawRight(gl);			
		} else if (KeyCodeTable.dpadType == 1) {
			drawLeft(gl);
			drawRight(gl);			
		} else if (KeyCodeTable.dpadType == 2) {
			drawTop(gl);
			drawBottom(gl);		
		}

	}
	
	/**
	 * Kept from pressKey so the key-up carries the same code even after direction has changed or
	 * been cleared.
	 */
	private int downKeyCode = 0;
	
	// slot in the key table for the current direction
	@Override
	public final int nextSlot() {
		// TOP gives 3, LEFT 1, BOTTOM 4, RIGHT 2, and diagonals 5 to 8; NONE and a null direction
		// give 0.
		return
			(direction == Direction.TOP ? 3 :
	        (direction == Direction.LEFT ? 1 :
		    (direction == Direction.BOTTOM ? 4 :
		    (direction == Direction.RIGHT ? 2 :
		    (direction == Direction.TOP_LEFT ? 5 :
		    (direction == Direction.TOP_RIGHT ? 6 :
		    (direction == Direction.BOTTOM_LEFT ? 7 :
		    (direction == Direction.BOTTOM_RIGHT ? 8 : 0))))))));
	}
	
	@Override
	public final void pressKey() {
		// Reads direction, so handleTouch must have set it first; a touch in the center square
		// looks up slot 0.
		downKeyCode = KeyCodeTable.keyCodeAt(nextSlot());
		pendingEvent = new KeyEvent(KeyEvent.ACTION_DOWN, downKeyCode); 	
	}
	
	@Override
	public final void releaseKey() {
		// Without an earlier pressKey, downKeyCode is still 0.
		pendingEvent = new KeyEvent(KeyEvent.ACTION_UP, downKeyCode);	
	}
}
