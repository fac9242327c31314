package com.rentevo.nexus2.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.rentevo.nexus2.NexusHal;

import java.util.ArrayList;

/**
 * The UI controller the native engine talks to: it takes the engine's UI status changes, sounds and
 * vibration, turns Android key codes into NexusHal codes, and hands touches to its visible areas.
 */
public class NeoUIControllerView extends UIControllerView {

	public int uiStatus = 0;
	/**
	 * Areas are kept in the order added, and touches visit the visible ones in that order.
	 */
	public UIElements subViews = new UIElements();

	/**
	 * What was typed in the number and the text input, kept for the engine.
	 */
	public String numberInputed = "";
	public String textInputed = "";

	/**
	 * Carries calls from the engine's thread to the main thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public NeoUIControllerView(Context context) {
		super(context);
		// Focusable in touch mode, so requestFocus gives it key events.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public NeoUIControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static class UIElements {
		private final ArrayList<Object> elements = new ArrayList<Object>();

		/**
		 * Returns null for an index past the end.
		 */
		public Object getElement(int index) {
			// Only an index past the end gives null; a negative one still throws.
			return index < elements.size() ? elements.get(index) : null;
		}

		public int getElemetsSize() {
			return elements.size();
		}
	}

	public void addSubView(NeoUIArea area) {
		subViews.elements.add(area);
	}

	/**
	 * Takes the engine's new status and applies it on the UI thread, since the engine calls from
	 * its own thread.
	 */
	public void changeUIStatus(int status) {
		// The status is stored at once on the calling thread; hiding and applying it wait for the
		// UI thread when called from elsewhere.
		uiStatus = status;
		Runnable apply = new Runnable() {
			public void run() {
				hideAllUI();
				setUIState();
				invalidate();
			}
		};
		// On the main thread it runs in place, so the new state is applied before this returns.
		if (Looper.myLooper() == Looper.getMainLooper())
			apply.run();
		else
			uiHandler.post(apply);
	}

	public int getHalKeyCode(int keyCode) {
		// Relies on both digit ranges being consecutive: KEYCODE_5 gives MH_KEY_0 + 5.
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
			return NexusHal.MH_KEY_0 + (keyCode - KeyEvent.KEYCODE_0);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP: return NexusHal.MH_KEY_UP;
		case KeyEvent.KEYCODE_DPAD_DOWN: return NexusHal.MH_KEY_DOWN;
		case KeyEvent.KEYCODE_DPAD_LEFT: return NexusHal.MH_KEY_LEFT;
		case KeyEvent.KEYCODE_DPAD_RIGHT: return NexusHal.MH_KEY_RIGHT;
		// Centre and enter both select; back and delete both clear.
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER: return NexusHal.MH_KEY_SELECT;
		case KeyEvent.KEYCODE_MENU: return NexusHal.MH_KEY_SOFT1;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DEL: return NexusHal.MH_KEY_CLEAR;
		case KeyEvent.KEYCODE_CALL: return NexusHal.MH_KEY_SEND;
		case KeyEvent.KEYCODE_ENDCALL: return NexusHal.MH_KEY_END;
		case KeyEvent.KEYCODE_POWER: return NexusHal.MH_KEY_POWER;
		case KeyEvent.KEYCODE_VOLUME_UP: return NexusHal.MH_KEY_SIDE_UP;
		case KeyEvent.KEYCODE_VOLUME_DOWN: return NexusHal.MH_KEY_SIDE_DOWN;
		case KeyEvent.KEYCODE_STAR: return NexusHal.MH_KEY_ASTERISK;
		case KeyEvent.KEYCODE_POUND: return NexusHal.MH_KEY_POUND;
		default: return NexusHal.MH_KEY_INVALID;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		// Every visible area sees the touch, not only the first to take it; the view reports it
		// handled if any area did.
		for (int i = 0; i < subViews.getElemetsSize(); i++) {
			NeoUIArea area = (NeoUIArea) subViews.getElement(i);
			if (!area.mIsHidden)
				handled |= area.onTouchEvent(event);
		}
		return handled;
	}

	// Hooks for the game's controller
	public void onInitialize() {
	}

	public void hideAllUI() {
	}

	public void setUIState() {
	}

	public void OnEvent(int param) {
	}

	/**
	 * Engine status changes go through changeUIStatus, so they reach the views on the UI thread.
	 */
	public void OnUIStatusChange(int uiStatus) {
		changeUIStatus(uiStatus);
	}

	public void OnSoundPlay(int i, int vol, boolean isLoop) {
	}

	public void OnStopSound() {
	}

	public void OnVibrate(int vibTime) {
	}
}
