/*
 * Hosts a translucent GL surface drawn above other views, which renders the virtual button layout
 * every frame and turns touches into key events for an InputListener. Touches go through
 * onTouchEvent to the VirtualKeyLayout. Key releases reach the listener at once, while pressed key
 * codes go into pendingKeys. A KeyEventSender thread started in onResume reads pendingKeys roughly
 * every 60 ms and posts repeated ACTION_DOWN messages through keyHandler. The running flag and the
 * shared pendingKeys list link the UI thread, the GL thread and the sender thread, and onResume
 * must run before any sprite is loaded or any key repeats.
 */
package com.renvalin.flashinputs;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class FlashInputView extends GLSurfaceView implements GLSurfaceView.Renderer {
	
	
	/**
	 * Static, so every instance shares the GL handle captured in onSurfaceCreated; onPause (on the
	 * GL thread) and onResume release textures through it.
	 */
	static GL11 glContext = null;	
	private Context context;
	/**
	 * Key codes currently held, newest first, with no duplicates; every access synchronizes on the
	 * list itself, because the UI thread edits it while the sender thread iterates it.
	 */
	final Vector<Integer> pendingKeys = new Vector<Integer>();
	private final int pendingLimit = 100;
	final Handler keyHandler;
	public VirtualKeyLayout inputs;
	/**
	 * Read by the KeyEventSender loop on every pass; clearing it ends that thread after its
	 * current pass.
	 */
	boolean running = true;

	static long lastSendTime = 0;
	static int activeCount = 0;

    /**
     * Raw action and time of the last touch that was not swallowed, which onTouchEvent compares
     * against to drop quick repeats.
     */
    public int lastAction = -1;
    public long lastTouchTime;
    public int lastState = -1;
	
	/**
	 * Null until setListener; the key paths in onTouchEvent and FlashInputHandler call it without
	 * a null check, so it must be set before touches arrive.
	 */
	InputListener listener;
	
	public FlashInputView(Context context, AttributeSet attrs) {
		
		super(context, attrs);

		keyHandler = new FlashInputHandler(this);
		listener = null;
		
		this.context = context;
		
		// Clears the shared handle until this view's onSurfaceCreated publishes a new one.
		glContext = null;		
		setFocusable(true);
		setFocusableInTouchMode(true);
					
		setZOrderOnTop(true);		
		// An 8-bit alpha channel, together with the translucent holder format and the top z-order,
		// lets the zero-alpha clear show the views beneath.
		setEGLConfigChooser(8,8,8,8, 16, 0);
		
		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);	
		holder.setKeepScreenOn(true);
				
		// GLSurfaceView requires the config chooser to be set before setRenderer, so this order
		// must stay.
		setRenderer(this);

		inputs = new VirtualKeyLayout(context);				
		
	}
	
	public final VirtualKeyLayout getInputs() {
		return inputs;
	}
	
	public final void setListener(InputListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDrawFrame(GL10 gl) {

		// Clearing to zero alpha leaves everything but the sprites transparent.
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		inputs.draw(gl);

		inputs.dispatchActions();
		
	}
	
	@Override
	public void onPause() {
		
		inputs.visible = false;
		// The GL thread, which draws with the textures, releases them before it pauses.
		queueEvent(new TextureReleaseRunnable(this));
		// Stops the sender thread from repeating keys while paused.
		running = false;	
		super.onPause();

	}
	
	@Override
	public void onResume() {
				
		// Deletes any textures from an earlier run before loadSprites replaces each control's
		// sprites with new ones.
		for (int i = 0; i < inputs.controls.size(); i++) {
			inputs.controls.get(i).releaseTextures(glContext);
		}
		
		// the last argument is an index into KeyCodeTable
		inputs.buttonA.loadSprites("btn_a", "btn_a_pressed", 11);
		inputs.buttonB.loadSprites("btn_b", "btn_b_pressed", 12);
		// buttonP and buttonY both use table index 14, so they produce the same key code.
		inputs.buttonP.loadSprites("btn_p", "btn_p_pressed", 14);
		inputs.buttonX.loadSprites("btn_x", "btn_x_pressed", 13);
		inputs.buttonY.loadSprites("btn_y", "btn_y_pressed", 14);
		inputs.buttonL.loadSprites("btn_l", "btn_l_pressed", 9);
		inputs.buttonR.loadSprites("btn_r", "btn_r_pressed", 10);

		inputs.scaleButton.loadSprites("btn_scale", "btn_scale_pressed", 18);
		inputs.keyboardButton.loadSprites("keyboard_normal", "keyboard_pressed", 22);

		inputs.dpad.loadIcons("toparrow", "leftarrow", "bottomarrow", "rightarrow", "dpad_unselected", "dpad_selected");
		
		inputs.visible = true;
		running = true;	

		// Each resume starts a new sender thread, which loops for as long as running stays true.
		KeyEventSender sender = new KeyEventSender(this);
		sender.start();
		
		super.onResume();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		// Lays out the controls for the new size before GLSurfaceView passes the change on to the
		// GL thread.
		inputs.configure(this.context, width, height);

		super.surfaceChanged(holder, format, width, height);

	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		GL11 gl11 = (GL11)gl;		
		gl11.glViewport(0, 0, width, height);

		gl11.glMatrixMode(GL11.GL_PROJECTION);
		gl11.glLoadIdentity();
		
		// Centres the origin with y pointing up: at 800x480, x runs from -400 to 400 and y from
		// -240 to 240. InputButton.draw therefore shifts by half the overlay size and negates y.
		GLU.gluOrtho2D(gl11, -width/2, width/2, -height/2, height/2);		

		gl11.glMatrixMode(GL11.GL_MODELVIEW);

	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		GL11 gl11 = (GL11)gl;			
		
		GL11 previous = glContext;
		
		glContext = gl11;
		
		// Continuous rendering makes onDrawFrame, and with it dispatchActions, run every frame.
		setRenderMode(RENDERMODE_CONTINUOUSLY);
		
		gl11.glEnable(GL11.GL_DITHER);   

		gl11.glDisable(GL11.GL_LIGHTING);			
		gl11.glEnable(GL11.GL_TEXTURE_2D);		
		gl11.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);			
		gl11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		gl11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);			
		
		// Texture coordinate arrays are enabled for unit 1 as well, then unit 0 is made current
		// again, so that SpriteTexture's glTexCoordPointer targets unit 0.
		gl11.glClientActiveTexture(GL11.GL_TEXTURE1);
		gl11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl11.glClientActiveTexture(GL11.GL_TEXTURE0);
				
		gl11.glDisable(GL11.GL_DEPTH_TEST);

		// With depth testing off, sprites composite by their alpha in the order they are drawn.
		gl11.glEnable(GL11.GL_BLEND);
		gl11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		gl11.glClearColor(0,0,0,0);
			        	
		gl11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);

	}	
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();

        // Masking strips the pointer-index bits, so multi-touch variants compare as their base
        // action.
        action = action & MotionEvent.ACTION_MASK;
        boolean busy = false;

        // the same action repeated within 100 ms is swallowed, except releases
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            busy = false;
        } else if ((lastAction == event.getAction() && (System.currentTimeMillis() - lastTouchTime) < 100)) {
            busy = true;
        }

        if (busy) {

            return true;

        } else {

            lastAction = event.getAction();
            lastTouchTime = System.currentTimeMillis();
        }

		// When the layout claims the touch, its rebuilt key events are split: ups go straight to
		// the listener and drop their code from pendingKeys, while downs are queued for the sender
		// to repeat.
		if (inputs.onTouch(event)) {
			inputs.rebuildKeyEvents();
			
			for (KeyEvent keyEvent : inputs.keyEvents) {
				int keyCode = keyEvent.getKeyCode();
				if (keyEvent.getAction() == KeyEvent.ACTION_UP) {	
					listener.onKeyEvent(keyEvent);
					synchronized (pendingKeys) {
						if (pendingKeys.contains(keyCode)) {
							pendingKeys.remove(new Integer(keyCode));
						}
						// This removes every queued what-2 message, for all keys, so no repeat
						// queued earlier is delivered after this up.
						keyHandler.removeMessages(2);
					}					
				} else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					synchronized (pendingKeys) {
						if (!pendingKeys.contains(keyCode)) {
							// Inserting at index 0 keeps the newest key first, and the contains
							// check means a key that stays held is queued only once.
							pendingKeys.add(0, new Integer(keyCode));
						}
						
					}							
				}
				
			}
		} else {	
			if (listener != null) {
				listener.onMotionEvent(event);
			}				
		}
	
		// The whole gesture is claimed, so a button hears its release and other touches reach the
		// listener to their end.
		return true;
	}

}
