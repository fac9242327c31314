package com.rentevo.nexus2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view the game's UI controller is drawn in; width and height are its real size, which the
 * sensor code maps angles onto.
 */
public class UIControllerView extends View {

	/**
	 * Static, so the last view to change size sets them for every reader; 0 until the first
	 * layout.
	 */
	public static int width = 0;
	public static int height = 0;

	public UIControllerView(Context context) {
		super(context);
	}

	public UIControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}
}
