/*
 * Called on the GL thread: created first, then changed with the surface's new pixel size, then
 * once per drawn frame.
 */
package com.seltania.glsurfaceview;

/**
 * GL callbacks without the GL10/EGLConfig arguments; GLSurfaceView forwards Android's calls here.
 */
public interface Renderer {
	void onSurfaceCreated();

	void onSurfaceChanged(int width, int height);

	void onDrawFrame();
}
