package com.cylafen.emergencymobile.userinterface;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.cylafen.emergencymobile.utility.TouchEvent;

/**
 * Surface view that builds its own EGL context factory and renderer, and forwards touches to the
 * renderer's queue as TouchEvent records.
 */
public class GLView extends GLSurfaceView {
	public GLRenderer renderer;

	public GLView(Context context) {
		super(context);
		// Always opaque with no depth or stencil bits, so the 5-6-5 config without alpha is
		// chosen.
		init(false, 0, 0); 
	}

	private void init(boolean translucent, int depth, int stencil) {

        /* If we want a translucent surface, we change the surface's
         * format here to PixelFormat.TRANSLUCENT.
         */
        if (translucent) {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        /* Setup the context factory for rendering */
		GLContextFactory factory = new GLContextFactory();
        setEGLContextFactory(factory);

        /* We need to choose an EGLConfig that matches the format of
         * our surface exactly. This is done in our custom config chooser. */
        setEGLConfigChooser( translucent ? 
        new GLConfigChooser(8, 8, 8, 8, depth, stencil) :
        new GLConfigChooser(5, 6, 5, 0, depth, stencil) );


		// The renderer gets the same factory so onPause can reach the context through
		// renderer.factory.
		renderer = new GLRenderer(factory, this);
        /* Set the renderer responsible for frame rendering */
        setRenderer(renderer);
        GLRenderer.hasEverStartedLoading = false;
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// touch action codes: 0 = down, 1 = up, 2 = move
		int action;
		// Extra fingers going down or up report the same codes as the first finger. Any other
		// action, such as cancel, is not consumed.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				action = 0;
				break;
			case MotionEvent.ACTION_UP:
				action = 1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				action = 0;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				action = 1;
				break;
			case MotionEvent.ACTION_MOVE:
				action = 2;
				break;
			default:
	            return false;
		}
        int count = event.getPointerCount();
        int[] x = new int[TouchEvent.MAX_POINTERS];
        int[] y = new int[TouchEvent.MAX_POINTERS];

        // Slots past the pointer count are zeroed. With more than MAX_POINTERS fingers, the extra
        // ones are dropped while count still holds the full number.
        for (int i = 0; i < TouchEvent.MAX_POINTERS; i++)
        {
            if (i < count)
            {
                x[i] = (int) event.getX(i);
                y[i] = (int) event.getY(i);
            }
            else
            {
                x[i] = 0;
                y[i] = 0;
            }
        }

        TouchEvent touch = new TouchEvent(action, count, x, y);

        // The renderer runs on the GL thread, so adds lock on the queue object itself.
        synchronized (renderer.touchEventQueue) {
            renderer.touchEventQueue.add(touch);
        }

        return true;
    }

	
	 /**
	  * The native context is destroyed before the superclass pauses the rendering thread.
	  */
	 @Override
	 public void onPause() {
		// destroy native gl context
		renderer.factory.destroyContext();
		super.onPause();
	 }
}
