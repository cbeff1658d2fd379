/*
 * Asks EGL for matching configs in two calls, one to count them and one to fill an array of that
 * size, then scans them for the exact colour sizes; findConfigAttrib reads each size.
 */
package com.cylafen.emergencymobile.userinterface;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2 config with at least the given sizes, preferring one whose colour sizes
 * are exactly the given ones.
 */
public class GLConfigChooser implements GLSurfaceView.EGLConfigChooser {

	/**
	 * EGL10 has no such constant; 4 is EGL's EGL_OPENGL_ES2_BIT, and putting it under
	 * EGL_RENDERABLE_TYPE limits the matches to configs that can hold an ES 2 context.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	/**
	 * Sizes in bits: every one is a minimum in the spec, and only red, green, blue and alpha are
	 * also compared exactly.
	 */
	private int mRedSize;
	private int mGreenSize;
	private int mBlueSize;
	private int mAlphaSize;
	private int mDepthSize;
	private int mStencilSize;

	public GLConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
		mRedSize = r;
		mGreenSize = g;
		mBlueSize = b;
		mAlphaSize = a;
		mDepthSize = depth;
		mStencilSize = stencil;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// EGL answers every config with at least these sizes
		int[] configSpec = {
				EGL10.EGL_RED_SIZE, mRedSize,
				EGL10.EGL_GREEN_SIZE, mGreenSize,
				EGL10.EGL_BLUE_SIZE, mBlueSize,
				EGL10.EGL_ALPHA_SIZE, mAlphaSize,
				EGL10.EGL_DEPTH_SIZE, mDepthSize,
				EGL10.EGL_STENCIL_SIZE, mStencilSize,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE };

		int[] numConfig = new int[1];
		// With a null array this call only writes the number of matches into numConfig.
		egl.eglChooseConfig(display, configSpec, null, 0, numConfig);
		int numConfigs = numConfig[0];
		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No OpenGL ES 2 configs match the config spec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		// Asked for at most numConfigs entries, so the array filled here is the one sized by the
		// count above.
		egl.eglChooseConfig(display, configSpec, configs, numConfigs, numConfig);

		for (EGLConfig config : configs) {
			int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
			int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
			int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
			int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
			// Depth and stencil are not compared: asked for 5, 6, 5, 0, a config of 8, 8, 8, 8
			// passes the spec but loses to any 5, 6, 5, 0 one.
			if (r == mRedSize && g == mGreenSize && b == mBlueSize && a == mAlphaSize) {
				return config;
			}
		}
		// no exact colour match: the first one EGL ranks best
		return configs[0];
	}

	private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		int[] value = new int[1];
		if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
			return value[0];
		}
		// A failed query reads as 0, which matches only a wanted size of 0.
		return 0;
	}
}
