// Stand-in for the YUV display library (outside display code, not rebuilt): a renderer that clears the surface; no YUV shader.
package com.yuv.display;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Asks the view to render when a frame arrives; drawing only clears the surface to black (the
 * library's YUV-to-RGB shader is not part of this build, so frames are not shown).
 */
public class GLYuvRenderer implements GLSurfaceView.Renderer {
	private final GLSurfaceView view;

	public GLYuvRenderer(Object owner, GLSurfaceView view, DisplayMetrics metrics) {
		this.view = view;
	}

	/** A new I420 frame of the given size arrived: requests a redraw. */
	void update(byte[] yuv, int width, int height) {
		if (view != null) {
			view.requestRender();
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
