/*
 * Models one on-screen button: where it sits, how touches hit it, which sprite it draws and which
 * key event it holds. Touches reach hitTest and handleTouch. pressKey and releaseKey store a
 * pending KeyEvent whose code is looked up in KeyCodeTable at the button's slot, and
 * consumeKeyEvent hands that event out. Sprites come from loadSprites, and their GL textures are
 * created on the first draw. releaseTextures deletes the textures and drops both sprites, so the
 * button draws nothing until loadSprites runs again.
 */
package com.renvalin.flashinputs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * One round virtual button. pointerId -1 means not pressed; the pressed sprite is drawn while
 * it is any other value.
 */
public class InputButton {

    public boolean active;
    /**
     * Switches hitTest from a circle to a horizontal band.
     */
    public boolean dpadMode;
    /**
     * When false, pressKey and releaseKey leave pendingEvent unchanged.
     */
    public boolean sendKeyEvents;
    protected Context context;
    protected Point position;
    protected int radius;
    protected int slot;
    protected SpriteTexture normalSprite;
    protected SpriteTexture pressedSprite;
    protected int pointerId = -1;
    private boolean ready = true;
    private boolean enabled;
    private boolean oneShot = false;
    private boolean oneShotSent = false;
    protected KeyEvent pendingEvent = null;

    /**
     * Drawn size in pixels; zero means a square with side 2 * radius.
     */
    int sizeX = 0;
    int sizeY = 0;

    public InputButton(Context context) {
        active = false;
        dpadMode = false;
        enabled = true;
        sendKeyEvents = true;

        this.context = context;
    }

    public final void markOneShot() {
        this.oneShot = true;

    }

    public final void setPositionAndRadius(Point position, int radius) {

        this.position = position;
        this.radius = radius;

    }

    /**
     * SpriteTexture reads each bitmap's size in its constructor, so both files must decode.
     */
    public final void loadSprites(String normalTexture, String pressedTexture, int slot) {

        Bitmap normal = InputAssets.loadBitmap(normalTexture);
        normalSprite = new SpriteTexture(normalTexture, normal);

        Bitmap pressed = InputAssets.loadBitmap(pressedTexture);
        pressedSprite = new SpriteTexture(pressedTexture, pressed);
        this.slot = slot;

    }

    public void releaseTextures(GL10 gl) {

        if (normalSprite != null) {

            normalSprite.releaseTexture(gl);

        }

        if (pressedSprite != null) {

            pressedSprite.releaseTexture(gl);

        }

        normalSprite = null;
        pressedSprite = null;

    }

    public final void setEnabled(boolean state) {

        enabled = state;

    }

    public boolean hitTest(int x, int y) {

        boolean result;

        if (dpadMode) {

            // Half-height of the band: 100 px at medium density scaled by referenceDpi, which
            // gives 150 with the default.
            int delta = (int)(100 * InputAssets.referenceDpi / DisplayMetrics.DENSITY_MEDIUM);

            GeometryUtil.distance(position.x, position.y, x, y);
            // A hit lies strictly within radius of the centre horizontally and within delta
            // vertically. With centre (200,300) and radius 80, the point (270,400) hits and
            // (280,300) does not.
            result = (position.x - radius) < x && (position.x + radius) > x && Math.abs(y - position.y) < delta;

        } else {

            int d = GeometryUtil.distance(position.x, position.y, x, y);

            // Circle test including the rim; because the distance is truncated, a point 80.9 px
            // away counts as a hit at radius 80.
            result = d <= radius;

        }

        return result;

    }

    /**
     * Acts only on release: when isReleaseTrigger matches, the button is unpressed, its one-shot
     * is re-armed and an up event is queued. It returns false in every case.
     */
    public boolean handleTouch(int action, int x, int y, MotionEvent motionEvent) {

        boolean result;

        result = false;

        if (isReleaseTrigger(action, motionEvent)) {

            pointerId = -1;
            oneShotSent = false;
            releaseKey();

        }

        return result;

    }

    public final boolean isReleaseTrigger(int action, MotionEvent motionEvent) {

        boolean result;
        int pointers;

        // pointerId is compared as the index of the pressing finger, so with pointerId 1,
        // ACTION_POINTER_2_UP releases the button.
        pointers = pointerId;

        // The last clause releases on any UP or POINTER_UP when at most one pointer remains,
        // whatever pointerId is.
        result = (action == MotionEvent.ACTION_UP && (pointers == 0)) ||
                 (action == MotionEvent.ACTION_POINTER_1_UP && (pointers == 0)) ||
                 (action == MotionEvent.ACTION_POINTER_UP && (pointers == 0)) ||
                 (action == MotionEvent.ACTION_POINTER_2_UP  && (pointers > 0)) ||
                 (action == MotionEvent.ACTION_POINTER_3_UP  && (pointers >= 2)) ||
                 (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) && (motionEvent.getPointerCount() <= 1);

        return result;

    }

    public void draw(GL10 gl10) {

        int sW = InputAssets.overlayWidth;
        int sH = InputAssets.overlayHeight;

        int pX;
        int pY;

        int sX;
        int sY;

        // Half extents: a sizeX of 120 gives 60, and a sizeX of 0 falls back to the radius.
        sX = sizeX != 0 ? sizeX / 2 : radius;
        sY = sizeY != 0? sizeY / 2 : radius;

        pX = position.x;
        pY = position.y;

        // Converts from view pixels (y down) to the centred, y-up projection. On an 800x480
        // overlay, a radius-40 button at (100,100) draws from (-340,100) with size 80.
        if (this.pointerId != -1) {

            if (this.pressedSprite != null) {

                this.pressedSprite.draw((GL11)gl10,
                        (pX - sX) - sW / 2,
                        -((pY + sY) - sH / 2),
                        sX * 2,
                        sY * 2);

            }

        } else {

            if (this.normalSprite != null) {

                this.normalSprite.draw((GL11)gl10,
                            (pX - sX) - sW / 2,
                            -((pY + sY) - sH / 2),
                            sX * 2,
                            sY * 2);

            }

        }

    }

    public final boolean isEnabled() {

        return enabled;

    }

    /**
     * Re-arming, by clearing oneShotSent, happens only on a release in handleTouch and in
     * cancelPress.
     */
    public int nextSlot() {

        int result;

        // After markOneShot, the slot is returned once per press and then 0.
        if (!oneShot) {

            result = slot;

        } else if (!oneShotSent) {

            oneShotSent = true;

            result = slot;

        } else {

            result = 0;

        }

        return result;

    }

    /**
     * Stores a down event that consumeKeyEvent returns on every call until releaseKey replaces it.
     */
    public void pressKey() {

        if (sendKeyEvents) {

            // slot is an index into KeyCodeTable, not an Android key code.
            int keyCode = KeyCodeTable.keyCodeAt(this.slot);

            this.pendingEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);

        }

    }

    public void releaseKey() {

        if (sendKeyEvents) {

            int keyCode = KeyCodeTable.keyCodeAt(this.slot);

            this.pendingEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);

        }

    }

    /**
     * Returns a new copy on each call, or null when nothing is pending. A down stays pending,
     * while an up is returned once and then cleared: press, consume (down), consume (down),
     * release, consume (up), consume (null).
     */
    public final KeyEvent consumeKeyEvent() {

        KeyEvent result = null;

        if (this.pendingEvent != null) {

            result = new KeyEvent(this.pendingEvent.getAction(), this.pendingEvent.getKeyCode());

            if (result.getAction() == KeyEvent.ACTION_UP) {

                this.pendingEvent = null;

            }

        }

        return result;

    }

    public final void markReady() {

        this.ready = true;

    }

    public final boolean isReady() {

        return this.ready;

    }

    /**
     * Any non-negative pointerId counts as pressed, so -1 is the only unpressed value.
     */
    public final boolean isPointerDown() {

        return (this.pointerId >= 0);
    }

    /**
     * Same reset as a release in handleTouch, but without checking the touch action.
     */
    public final void cancelPress() {

        this.pointerId = -1;
        // as on release, so the next press of a one-shot button sends its code again
        oneShotSent = false;
        releaseKey();

    }

}
