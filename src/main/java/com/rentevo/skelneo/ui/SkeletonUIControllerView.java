/*
 * Drives the game's Android UI layer from integer status codes: OnUIStatusChange hands a code to
 * the inherited changeUIStatus, and setUIState acts on the current uiStatus by showing the
 * full-touch area, the news view or a soft-keyboard text or number field, or by finishing the app.
 * Key presses and releases are forwarded to the GL renderer as HAL key events, and the sound and
 * vibration callbacks map onto NexusSound. onInitialize must run before the other methods, because
 * it creates the full-touch area and looks up the static input fields they use. Visibility and
 * keyboard changes are posted to a Handler rather than applied at once.
 */
package com.rentevo.skelneo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.NexusGLRenderer;
import com.rentevo.nexus2.NexusHal;
import com.rentevo.nexus2.ui.NeoUIArea;
import com.rentevo.nexus2.ui.NeoUIControllerView;
import com.rentevo.nexus2.ui.NexusSound;
import com.rentevo.nexus2.ui.UIEditNumber;
import com.rentevo.nexus2.ui.UIEditText;
import com.rentevo.nexus2.xml.NewsViewTask;
import com.rentevo.skelneo.skt.R;

public class SkeletonUIControllerView extends NeoUIControllerView {
	
	/**
	 * uiStatus is compared against these codes, which are not contiguous: 20 to 25 have no
	 * constant here, and EXIT (104) sits below THANKYOU (105).
	 */
	public static final int UI_STATUS_LOGO = 0; 
	public static final int UI_STATUS_TITLE = 1; 
	public static final int UI_STATUS_MAINMENU = 2; 
	public static final int UI_STATUS_EDIT = 3; 
	public static final int UI_STATUS_HELP = 4; 
	public static final int UI_STATUS_ABOUT = 5; 
	public static final int UI_STATUS_GAME_LOADING = 6;
	
	public static final int UI_STATUS_EDITPLAYER = 7;
	public static final int UI_STATUS_CERT_CP_VERIFY = 8;
	public static final int UI_STATUS_SPECIAL = 9;
	public static final int UI_STATUS_RANKING = 10;
	public static final int UI_STATUS_TROPHY = 11;
	public static final int UI_STATUS_CERTIFICATION = 12;
	public static final int UI_STATUS_GAME_DPAD = 13;
	public static final int UI_STATUS_FULLTOUCH = 14;
	
	public static final int UI_STATUS_GAME_DPAD_MY = 15;
	public static final int UI_STATUS_EDIT_MY_INPUT_VISIBLE = 16;
	public static final int UI_STATUS_EDIT_TEAM_INPUT_VISIBLE = 17;
	public static final int UI_STATUS_EDIT_INPUT_INVISIBLE = 18;
	public static final int UI_STATUS_NEWS = 19;
	
	public static final int UI_STATUS_EDIT_NUMBER_INPUT_VISIBLE = 26;
	
	public static final int UI_STATUS_THANKYOU = 105;
	public static final int UI_STATUS_EXIT = 104;
	
	UIFullTouch fullTouch;
	
	private FrameLayout.LayoutParams pl;
	boolean togle;
	/**
	 * These are static, so they are shared by every instance and stay null until onInitialize
	 * looks them up.
	 */
	public static UIEditText textInput = null;
	public static UIEditNumber numberInput = null;
	
	private Context mContext = null;
	
	public SkeletonUIControllerView(Context context) {
		super(context);
		mContext = context;
	}
	
	public SkeletonUIControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	private final String helpUrl = "http://www.google.com";
	private final String aboutUrl = "http://www.naver.com";
	
	/**
	 * The Handler binds to the looper of the thread that builds this view, and every posted view
	 * change runs there in posting order.
	 */
	Handler mHandler = new Handler();
	
	@Override
	public void onInitialize() {
		
		fullTouch = new UIFullTouch();
		fullTouch.initialize();
		addSubView(fullTouch);
		
		// The ids are looked up on NexusGLActivity.myActivity rather than on this view, so that
		// activity must already have its layout set.
		textInput = (UIEditText) NexusGLActivity.myActivity.findViewById(R.id.text_edit);
		numberInput = (UIEditNumber) NexusGLActivity.myActivity.findViewById(R.id.number_edit);
		
		// Only these five exact model strings set the native flag to true; every other device
		// passes false.
		if (Build.MODEL.equals("Nexus One") || Build.MODEL.equals("PC36100") || Build.MODEL.equals("ADR6300") || Build.MODEL.equals("HTC Desire") || Build.MODEL.equals("LG-SU370")) {
			System.out.println("+--------------------------");
			System.out.println("| Start Block");
			System.out.println("+--------------------------");
			Natives.NativeIsNexusOne(true);
		}else{
			Natives.NativeIsNexusOne(false);
		}
		
	}
	
    Handler mHandler2 = new Handler();
    /**
     * Each run sleeps 10 ms on the handler's thread and then posts itself again, so the loop keeps
     * going until NexusGLActivity.myActivity is null.
     */
    public void startBlock() {
		mHandler.post(new Runnable() {
			public void run() {	
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if (NexusGLActivity.myActivity != null) {
					startBlock();
				}
			}
		});
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Only the logo status draws anything here, and then only the first subview, when it
		// exists and is not hidden.
		if (uiStatus == UI_STATUS_LOGO) {
			
			if (subViews == null) {
				return;
			}
			NeoUIArea _area = (NeoUIArea) subViews.getElement(0);
			if (_area == null) {
				return;
			}
			if (_area.mIsHidden == true) {
				return;
			}
			_area.onDraw(canvas);
		}
	}
	
	
	@Override
	public void hideAllUI() {
		int _subViewSize = subViews.getElemetsSize();

		// Each visible area is hidden and has its status reset to UI_STATUS_LOGO, and areas that
		// are already hidden keep their status.
		for (int _i = 0; _i < _subViewSize; _i++) {
			NeoUIArea _area = (NeoUIArea) subViews.getElement(_i);
			if (_area.mIsHidden == false) {
				_area.setIsHidden(true);
				_area.mStatus = UI_STATUS_LOGO;
			}
		}
		
		// Hiding the inputs is posted, so it runs after this method returns.
		setTextInputInvisible();
		setNumberInputInvisible();
	}	
	@Override
	public void setUIState() {
		
		// Every case except UI_STATUS_EXIT unhides the full-touch area, so touches keep reaching
		// the game in any other status.
		switch (uiStatus) {
		case UI_STATUS_LOGO:
			fullTouch.setIsHidden(false);
			// Hides the launcher's splash image once the logo status is reached.
			ImageView _img = (ImageView) NexusGLActivity.myActivity.findViewById(R.id.defaultImg);
			_img.setVisibility(View.INVISIBLE);
			break;
			
		case UI_STATUS_FULLTOUCH:
			System.out.println(">>>>>>> UI_STATUS_FULLTOUCH");
			
			NewsViewTask.hideNewsView();
			
			fullTouch.setIsHidden(false);
			break;
			
		case UI_STATUS_EXIT:
			System.out.println("===== Native : exit =====");
			NexusGLActivity.myActivity.finishApp();
			break;
			
		case UI_STATUS_EDIT_MY_INPUT_VISIBLE:
			System.out.println(">>>>>>> UI_STATUS_EDIT_MY_INPUT_VISIBLE");
			setTextInputVisible();
			// This is posted after setTextInputVisible's runnable, so the field is shown and
			// focused before it is enabled.
			mHandler.post(new Runnable() {
				public void run() {
					textInput.setEnabled(true);
				}
			});
			fullTouch.setIsHidden(false);
			
			Natives.HideLoadingDialog();
			break;	
			
		case UI_STATUS_EDIT_NUMBER_INPUT_VISIBLE:
			System.out.println("[DEBUG BB UIController] Call UI_STATUS_EDIT_NUMBER_INPUT_VISIBLE :::: ");
			setNumberInputVisible();
			// This follows the same order as the text case: show and focus first, then enable.
			mHandler.post(new Runnable() {
				public void run() {
					numberInput.setEnabled(true);
				}
			});
			fullTouch.setIsHidden(false);
			
			Natives.HideLoadingDialog();
			break;				
			
		case UI_STATUS_NEWS:
			NewsViewTask.showNewsView();
			
			fullTouch.setIsHidden(false);
			System.out.println(">>>>>>> UI_STATUS_NEWS");
			break;					
		
			
		default:
			fullTouch.setIsHidden(false);
			break;
		}
	}
	
	@Override
	public void OnEvent(int param) {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// It always returns true, so every touch is consumed here whatever the parent returns.
		super.onTouchEvent(event);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("ZenoniaUIController onKeyDown...." + "keyCode = " + keyCode);
		
		NexusGLRenderer r = NexusGLRenderer.m_renderer;
		if(r != null) {
			// Holding back produces repeated key-downs, but only the first one (repeat count 0) is
			// forwarded, while other keys are forwarded on every repeat.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (event.getRepeatCount() == 0) {
					System.out.println("ZenoniaUIController onKeyDown...." + "1 = " + keyCode);
					
					r.setTouchEvent(NexusHal.MH_KEY_PRESSEVENT, getHalKeyCode(keyCode), 0, 0);
				}
			} else {
				r.setTouchEvent(NexusHal.MH_KEY_PRESSEVENT, getHalKeyCode(keyCode), 0, 0);
			}
		}
		
		// The parent still gets the key even when no renderer exists.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		NexusGLRenderer r = NexusGLRenderer.m_renderer;

		if(r != null) {
			// A release is sent for every key, including each back key, so the renderer gets one
			// release per physical key-up.
			r.setTouchEvent(NexusHal.MH_KEY_RELEASEEVENT, getHalKeyCode(keyCode), 0, 0);
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void OnUIStatusChange(int uiStatus) {
		System.out.println("ZenoniaUIController OnUIStatusChange");
		changeUIStatus(uiStatus);
	}
	
	@Override
	public void OnSoundPlay(int i, int vol, boolean isLoop) {
		System.out.println("|    sound id" + i);
		
		// A zero volume stops the background music only for looping requests; vol 0 with isLoop
		// false falls through and plays at volume 0.
		if (vol == 0 && isLoop) {
			NexusSound.stopBGMSound();
		} else {
			// Integer division scales the volume down tenfold, for example 55 becomes 5 and 9
			// becomes 0.
			NexusSound.setVolume(vol / 10);
			
			if (i > 0 && i <= 31) {		// ids 1..31 are sound effects
				NexusSound.playSFXSound(i);
			} else {
				// other ids are offsets from the raw sound s000
				NexusSound.playSound(R.raw.s000 + i , isLoop);
			}
		}
		
	}
	
	@Override
	public void OnStopSound() {
		NexusSound.stopAllSound();
	}
	
	@Override
	public void OnVibrate(int vibTime) {
		NexusSound.Vibrator(vibTime);
	}
	
	private void setTextInputVisible() {
		// The keyboard is requested only after the field is visible and focused, because
		// showSoftInput acts on the focused view.
		mHandler.post(new Runnable() {
			public void run() {	
				textInput.setVisibility(View.VISIBLE);
				textInput.requestFocus();
				InputMethodManager mgr = (InputMethodManager) NexusGLActivity.myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(textInput, 0);
			}
		});
	}
	private void setTextInputInvisible() {
		mHandler.post(new Runnable() {
			public void run() {	
				textInput.setVisibility(View.INVISIBLE);
				// Clearing here means the next time the field is shown it starts empty.
				textInput.clearText();
				InputMethodManager mgr = (InputMethodManager) NexusGLActivity.myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The window token is read when the runnable runs, after the visibility change.
				mgr.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
			}
		});
	}
	
	private void setNumberInputVisible() {
		mHandler.post(new Runnable() {
			public void run() {	
				numberInput.setVisibility(View.VISIBLE);
				numberInput.requestFocus();
				InputMethodManager mgr = (InputMethodManager) NexusGLActivity.myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(numberInput, 0);
			}
		});
	}
	
	private void setNumberInputInvisible() {
		mHandler.post(new Runnable() {
			public void run() {
				numberInput.setVisibility(View.INVISIBLE);
				// Like the text field, the number field is cleared while it is hidden, so it
				// starts empty when it is shown again.
				numberInput.clearText();
				InputMethodManager mgr = (InputMethodManager) NexusGLActivity.myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
			}
		});
	}
}
