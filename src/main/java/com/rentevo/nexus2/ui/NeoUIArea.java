package com.rentevo.nexus2.ui;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * An area of the UI controller: drawn and handed touches only while it is not hidden.
 */
public class NeoUIArea {

	/**
	 * Starts hidden, so the controller passes no touches to a new area until it is shown.
	 */
	public boolean mIsHidden = true;
	public int mStatus = 0;

	public void setIsHidden(boolean isHidden) {
		mIsHidden = isHidden;
	}

	public void onDraw(Canvas canvas) {
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
