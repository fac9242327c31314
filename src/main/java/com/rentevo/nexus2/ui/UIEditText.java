/*
 * An EditText that copies its text into the registered NeoUIControllerView's textInputed after
 * each batch edit and again when the IME reports done, at which point the engine also gets
 * NEXUS_EDITTEXT_EDITOR_CLOSE. NexusGLActivity.uiViewControll must be set before any editing,
 * because both paths write to it without a null check.
 */
package com.rentevo.nexus2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.NexusHal;

/**
 * The text input: what is typed is kept for the engine, and done closes it.
 */
public class UIEditText extends EditText {

	public UIEditText(Context context) {
		super(context);
	}

	public UIEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void clearText() {
		setText("");
	}

	@Override
	public void onEndBatchEdit() {
		// Runs after every batch edit, so textInputed follows the field as it is typed.
		NexusGLActivity.uiViewControll.textInputed = getText().toString();
	}

	@Override
	public void onEditorAction(int actionCode) {
		System.out.println("[DEBUG UIEDITTEXT] onEditorAction ----- " + actionCode);
		// Only the done action reaches the engine; other actions go only to the default handling.
		if (actionCode == EditorInfo.IME_ACTION_DONE) {
			NexusGLActivity.uiViewControll.textInputed = getText().toString();
			Natives.handleCletEvent(NexusHal.NEXUS_EDITTEXT_EDITOR_CLOSE, 0, 0, 0);
		}
		// The default handling runs for every action, after the engine has been told.
		super.onEditorAction(actionCode);
	}
}
