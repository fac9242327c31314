package com.rentevo.nexus2;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the native engine from the GL thread and hands it input events.
 */
public class NexusGLRenderer implements GLSurfaceView.Renderer {

	/**
	 * The last renderer made; input from the views reaches the engine through it.
	 */
	public static NexusGLRenderer m_renderer = null;

	/**
	 * Each new renderer replaces the static, so input goes to the newest one.
	 */
	public NexusGLRenderer() {
		m_renderer = this;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	/**
	 * The viewport and the engine's size follow every change of the surface size.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		Natives.NativeResize(width, height);
	}

	public void onDrawFrame(GL10 gl) {
		Natives.NativeRender();
	}

	/**
	 * Hands a key or pointer event to the engine with its type (NexusHal's MH_KEY_* and
	 * MH_POINTER_* events) and values.
	 */
	public void setTouchEvent(int type, int param1, int param2, int param3) {
		// Runs on the caller's thread, not on the GL thread.
		Natives.handleCletEvent(type, param1, param2, param3);
	}
}
