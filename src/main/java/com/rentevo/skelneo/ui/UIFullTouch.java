package com.rentevo.skelneo.ui;

import android.view.MotionEvent;

import com.rentevo.nexus2.NexusGLRenderer;
import com.rentevo.nexus2.NexusHal;
import com.rentevo.nexus2.ui.NeoUIArea;

/**
 * The full-screen area: every touch goes to the engine as a pointer event with its x and y.
 */
public class UIFullTouch extends NeoUIArea {

	public void initialize() {
		// Logo status and visible at once, so touches reach the engine from the first screen.
		mStatus = SkeletonUIControllerView.UI_STATUS_LOGO;
		setIsHidden(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int type;
		// Only down, move and up are passed on, with coordinates in view pixels; other actions are
		// left unhandled.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: type = NexusHal.MH_POINTER_PRESSEVENT; break;
		case MotionEvent.ACTION_MOVE: type = NexusHal.MH_POINTER_MOVEEVENT; break;
		case MotionEvent.ACTION_UP: type = NexusHal.MH_POINTER_RELEASEEVENT; break;
		default: return false;
		}
		NexusGLRenderer r = NexusGLRenderer.m_renderer;
		// Touches are dropped until a renderer exists.
		if (r == null)
			return false;
		r.setTouchEvent(type, (int) event.getX(), (int) event.getY(), 0);
		return true;
	}
}
