/*
 * Wraps Android's GLSurfaceView so that callers can supply the argument-free Renderer. setRenderer
 * builds an adapter that drops the GL10 and EGLConfig arguments and forwards the three callbacks,
 * which Android runs on its GL thread.
 */
package com.seltania.glsurfaceview;

import android.content.Context;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Android's GLSurfaceView taking a com.seltania.glsurfaceview.Renderer.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	public GLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * Requests an OpenGL ES 2.0 context; must be called before setRenderer.
	 */
	public void requestOpenGLES20() {
		setEGLContextClientVersion(2);
	}

	// Fully qualified: the inherited nested type Renderer would shadow ours.
	public void setRenderer(final com.seltania.glsurfaceview.Renderer r) {
		// Android accepts setRenderer only once per view, so the adapter made here stays for the
		// life of the view.
		super.setRenderer(new android.opengl.GLSurfaceView.Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				r.onSurfaceCreated();
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				r.onSurfaceChanged(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				r.onDrawFrame();
			}
		});
	}
}
