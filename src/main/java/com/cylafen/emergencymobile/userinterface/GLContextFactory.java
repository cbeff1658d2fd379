/*
 * Creates OpenGL ES 2.0 EGL contexts for a GLSurfaceView and remembers the last one, so it can
 * also be destroyed outside the view's callbacks. createContext stores the EGL instance, display
 * and new context; both destroyContext methods destroy that stored context.
 */
package com.cylafen.emergencymobile.userinterface;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GLContextFactory implements GLSurfaceView.EGLContextFactory {

    private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    EGLContext currentContext;
    private EGL10 eglinst;
    private EGLDisplay display;

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display,
            EGLConfig eglConfig) {
        this.eglinst = egl;
        this.display = display;
		// The attribute list requests client version 2 and is terminated by EGL_NONE.
		int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
        currentContext = egl.eglCreateContext(display, eglConfig,
        		EGL10.EGL_NO_CONTEXT, attrib_list);
        return currentContext;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display,
          EGLContext context) {
    	// Destroys the stored context rather than the argument and leaves the field set.
    	if( (egl != null) && (display != null) && (currentContext != null)) {
    		egl.eglDestroyContext(display, currentContext);
    	}
    }
    
    public void destroyContext() {
    	if( (eglinst != null) && (display != null) && (currentContext != null)) {
    		eglinst.eglDestroyContext(display, currentContext);
    		// Cleared so that a repeated call does nothing.
    		currentContext = null;
    	}
    }
}
