package com.rentevo.nexus2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GL surface the native engine draws on, inflated from the game layout.
 */
public class NexusGLSurfaceView extends GLSurfaceView {

	public NexusGLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * The constructor that layout inflation calls; the XML needs it.
	 */
	public NexusGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
