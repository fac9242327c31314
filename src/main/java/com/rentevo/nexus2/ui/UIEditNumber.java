/*
 * Numeric input field that copies its current text into
 * NexusGLActivity.uiViewControll.numberInputed and sends NEXUS_EDITNUMBER_EDITOR_CLOSE through
 * Natives.handleCletEvent when editing should end. Closing is triggered by the IME Done action,
 * Delete on empty text, D-pad centre on non-empty text, or Back.
 */
package com.rentevo.nexus2.ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.NexusHal;

public class UIEditNumber extends EditText {

	/**
	 * Shared by all instances; becomes the maximum length after every batch edit.
	 */
	public static int nLengthMaxNumber = 0;
	
	/**
	 * Event time of the most recent Back key that closed the editor.
	 */
	public static long nEditNumberBackEventTime = 0;
	
	public UIEditNumber(Context context) {
		super(context);
		setGravity(Gravity.TOP);
	}

	public UIEditNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.TOP);
	}
	
	public void clearText() {
		setText("");
	}

	@Override
	public void onEndBatchEdit () {
		System.out.println("[DEBUG UIEDITNUMBER] onEndBatchEdit");
		NexusGLActivity.uiViewControll.numberInputed = getText().toString();
		// Rebuilt on each batch edit, so a change to nLengthMaxNumber applies from the next edit.
		setTextLength(nLengthMaxNumber);
	}

	@Override
	public void onCommitCompletion(CompletionInfo text) {
		System.out.println("[DEBUG UIEDITNUMBER] onCommitCompletion");
		// Completions are dropped without calling super.
		return;
	}
	
	@Override
	protected void onDetachedFromWindow() {

		System.out.println("[DEBUG UIEDITNUMBER] onDetachedFromWindow");
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onEditorAction (int actionCode) {
		System.out.println("[DEBUG UIEDITNUMBER] onEditorAction ----- " + actionCode);
		
		if (actionCode == EditorInfo.IME_ACTION_DONE) {
			System.out.println("[DEBUG UIEDITNUMBER] onEditorAction IME_ACTION_DONE" + getText());
			NexusGLActivity.uiViewControll.numberInputed = getText().toString();
			// The text is copied first so the close event sees the final value.
			Natives.handleCletEvent(NexusHal.NEXUS_EDITNUMBER_EDITOR_CLOSE, 0, 0, 0);
		}
		
		super.onEditorAction(actionCode);
	}

	public void setTextLength(int length) {	
		// setFilters replaces every existing filter, leaving only this length limit.
		InputFilter[] fa = new InputFilter[1];
		fa[0] = new InputFilter.LengthFilter(length);
		
		this.setFilters(fa);	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		System.out.println("[DEBUG UIEDITNUMBER] Call onKeyDown() " +
				"keyCode:" + keyCode + ", event:" + event);
		
		// Taken before super handles the key, so with "5" one Delete leaves it open and the next
		// Delete closes.
		NexusGLActivity.uiViewControll.numberInputed = getText().toString();
		
		if (NexusGLActivity.uiViewControll.numberInputed.length() <= 0 && keyCode == KeyEvent.KEYCODE_DEL)
		{
			Natives.handleCletEvent(NexusHal.NEXUS_EDITNUMBER_EDITOR_CLOSE, 0, 0, 0);
		}
		else if (NexusGLActivity.uiViewControll.numberInputed.length() > 0 && keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			Natives.handleCletEvent(NexusHal.NEXUS_EDITNUMBER_EDITOR_CLOSE, 0, 0, 0);
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Natives.handleCletEvent(NexusHal.NEXUS_EDITNUMBER_EDITOR_CLOSE, 0, 0, 0);
			
			// remember when the back key closed the input window
			nEditNumberBackEventTime = event.getEventTime();
		}
		
		// Closing never consumes the key; default handling still runs.
		return super.onKeyDown(keyCode, event);
	}
	
}
