// Stand-in for the YUV display library (outside display code, not rebuilt): the GL surface the door-bell video is shown on.
package com.yuv.display;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * A plain GLSurfaceView usable from layouts; the renderer is set by the caller.
 */
public class GLFrameSurface extends GLSurfaceView {

	public GLFrameSurface(Context context) {
		super(context);
	}

	public GLFrameSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
