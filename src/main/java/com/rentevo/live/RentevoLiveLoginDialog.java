/*
 * Runs a four-panel account dialog (login, register, SMS certification and forgot password) in one
 * layout, where setMenu hides every panel, shows one and switches the title buttons. Each server
 * action builds a PDU, starts a 30-second Timer and hands the PDU to the shared NetworkPduManager
 * with a listener whose first step is cancelTimeOutTimer. If the timer fires first, it posts
 * NET_TIMEOUT to the handler, which drops pending transactions and shows the network error. A
 * successful login stores the user sequence, marks the manager as logged, sets isLogged and
 * dismisses the dialog. Registration either joins and logs in at once, or checks the ID, sends an
 * SMS and waits on the certification panel, with a 3-minute HS_SET message that reports an expired
 * auth number.
 */
package com.rentevo.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevo.skelneo.skt.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One dialog serves as both the listener for every button and the editor-action listener for the
 * register fields, so onClick and onEditorAction dispatch on view IDs.
 */
public class RentevoLiveLoginDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener 
{
	/**
	 * What code of the timeout message sent to handler; its value is not a duration, since the
	 * delay comes from TIMEOUT_DELAY.
	 */
	public static final int NET_TIMEOUT = 30;
	/**
	 * What code of the delayed message that reports that the SMS auth number has expired.
	 */
	public static final int HS_SET	= 3;
	
	/**
	 * Panel states kept in m_menu_state and returned by getState; setMenu accepts only these four,
	 * and any other value leaves every panel hidden.
	 */
	public static final int MENU_STATE_LOGIN = 1;
	public static final int MENU_STATE_REGISTER		= 2;
	public static final int MENU_STATE_CERTIFICATION = 3;
	public static final int MENU_STATE_FORGOTPASSWORD = 4;
	
	/**
	 * 30 * 1000 = 30000 ms, the single delay passed to Timer.schedule for every request.
	 */
	private static final long TIMEOUT_DELAY	= 30 * 1000; // 30s
	/**
	 * 3 * 60 * 1000 = 180000 ms, the delay passed to sendMessageDelayed for HS_SET.
	 */
	private static final int AUTH_NUM_REQUEST_TIME = 3 * 60 * 1000; // 3min
	
	RelativeLayout login_title;
	Button login_left_button;
	Button login_right_button;
	
	RelativeLayout login_menu;
	EditText editText_login_id;
	EditText editText_login_password;
	Button	login_signup_button;
	Button	login_login_button;
	Button	login_forgotpw_button;
	
	RelativeLayout forgotpw_menu;
	EditText editText_forgotpw_email;
	Button forgotpw_ok_button;
	
	RelativeLayout register_menu;
	EditText editText_register_id;
	EditText editText_register_password;
	EditText editText_register_email;
	EditText editText_register_phone;
	CheckBox toggleButton_auto_addon;
	TextView textView_register_terms;
	Button register_ok_button;
	
	RelativeLayout cert_menu;
	EditText editText_cert_number;
	Button cert_ok_button;
	Button cert_resend_button;
	
	/**
	 * Local code that no server answer carries; showErrorDialog maps it to the
	 * live_error_request_authnum text.
	 */
	final int ERROR_REQUEST_AUTHENTICATION_NUMBER = -99;
	
	private int m_menu_state;

	private Context mContext;
	/**
	 * Set just before each login request, from the login fields or the register fields, so after a
	 * successful dismiss they hold the credentials that logged in.
	 */
	public String loginId;
	public String loginPasswd;

	// 로그인 유무 판단
	protected boolean isLogged = false;
	/**
	 * True means the register button takes the SMS path (check ID, request SMS, certify) instead
	 * of joining directly with auth number -1.
	 */
	protected boolean 	needCertification = false;
	
	/**
	 * Set only by showErrorDialog for ACK_NETWORK_ERROR and not reset in this class, so from then
	 * on the OK button of every alert also closes this dialog.
	 */
	private boolean mIsNetError = false;
	
	/**
	 * Holds only the latest task and timer; each listener cancels them before a follow-up request
	 * starts a new pair.
	 */
	TimerTask 	mTimeOutTask = null;
	Timer 	mTimeOutTimer = null;
		
	/**
	 * Created on the thread that builds the dialog, so Timer-thread posts and the delayed HS_SET
	 * run their UI work on that thread's looper.
	 */
	protected Handler handler = null;
	
	/**
	 * Views must exist before init looks them up, so setContentView comes first. The context must
	 * be an Activity, because the register panel casts it to one.
	 */
	public RentevoLiveLoginDialog(Context context) 
	{
		super(context);
		mContext = context;

		// Android requires window features to be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rentevo_live_login);
		
		init();
		initHandler();
		setMenu(MENU_STATE_LOGIN);		
	}

	public String getLoginId()
	{
		return loginId;
	}
	public String getLoginPasswd(){
		return loginPasswd;
	}
	
	public int getState(){
		return m_menu_state;
	}
	
	public boolean isNetError(){
		return mIsNetError;
	}	
	
	/**
	 * The dialog may be null, as sendEmail passes, and the timeout case checks for that. Each call
	 * creates a new Timer and its thread, and runs the task once after 30000 ms.
	 */
	public void startTimeOutTimer(final ProgressDialog dialog)
	{
		mTimeOutTask = new TimerTask() {
			public void run() 
			{
				// run executes on the Timer's own thread, so it only posts the dialog to handler
				// and touches no views.
				handler.sendMessage(
						handler.obtainMessage(NET_TIMEOUT, dialog));
			}
		};

		mTimeOutTimer = new Timer();
		mTimeOutTimer.schedule(mTimeOutTask, TIMEOUT_DELAY);
	}
	
	/**
	 * Each field is checked before cancelling, so calling this with nothing pending, or twice in a
	 * row, does nothing.
	 */
	public void cancelTimeOutTimer()
	{
		if (mTimeOutTask != null) 
		{
			mTimeOutTask.cancel();
			mTimeOutTask = null;
		}

		if (mTimeOutTimer != null) 
		{
			mTimeOutTimer.cancel();
			mTimeOutTimer = null;
		}
	}
	
	private void initHandler()
	{
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				// handle network time out
				case NET_TIMEOUT:
					// the timer has fired; cancelling it ends its thread. The request is given up,
					// as Back gives it up, so its late answer shows no second alert.
					cancelTimeOutTimer();
					NetworkPduManager.shared().cancelAndClear();
					// The object is whatever was given to startTimeOutTimer: the progress dialog
					// of the pending request, or null for the password e-mail.
					ProgressDialog dialog = (ProgressDialog) msg.obj;
					if (dialog != null)
						dialog.cancel();

					// This code also sets mIsNetError, so pressing OK on this alert closes the
					// whole login dialog.
					showErrorDialog(PDU.ACK_NETWORK_ERROR);
					break;
					
				// Posted 3 minutes (AUTH_NUM_REQUEST_TIME) after an SMS auth request succeeds. It
				// is removed when the join succeeds, when a new number is requested, or when the
				// user leaves the certification screen with the title back button or the Back key.
				case HS_SET:
					// Shows the auth-number expiry text; it does not leave the certification
					// panel.
					showErrorDialog(ERROR_REQUEST_AUTHENTICATION_NUMBER);
					break;

				default:
					break;
				}
			}
		};
	}
	
	// 기본 메뉴 셋팅
	private void setMenu(int menu_state) 
	{
		// The state is stored before the panels change, so getState, onKeyDown and the left button
		// act on the panel now shown.
		m_menu_state = menu_state;
		// All four panels are hidden first, so exactly one is visible after the switch below.
		hideMenu();
		setTitleSet(menu_state);

		switch (menu_state) 
		{
			case MENU_STATE_LOGIN:
				setLoginMenu();
				break;
		
			case MENU_STATE_REGISTER:
				setRegisterMenu();
				break;

			case MENU_STATE_CERTIFICATION:
				setCertificationMenu();
				break;
				
			case MENU_STATE_FORGOTPASSWORD:
				setForgotPasswordMenu();
				break;
			default:
				break;
		}
	}

	// 타이틀 버튼 셋팅
	private void setTitleSet(int menu_state) 
	{
		// The login panel shows only the right (close) button; the other three show only the left
		// (back) button.
		login_title.setVisibility(View.VISIBLE);
		login_left_button.setVisibility(View.GONE);
		login_right_button.setVisibility(View.VISIBLE);

		if (menu_state == MENU_STATE_REGISTER 
				|| menu_state == MENU_STATE_FORGOTPASSWORD 
				|| menu_state == MENU_STATE_CERTIFICATION ) {
			login_left_button.setVisibility(View.VISIBLE);
			login_right_button.setVisibility(View.GONE);
		}
	}

	private void hideMenu() 
	{
		login_menu.setVisibility(View.GONE);
		forgotpw_menu.setVisibility(View.GONE);
		register_menu.setVisibility(View.GONE);
		cert_menu.setVisibility(View.GONE);
	}
	
	private void setLoginMenu() 
	{
		login_menu.setVisibility(View.VISIBLE);
	}
	
	private void setRegisterMenu() 
	{
		register_menu.setVisibility(View.VISIBLE);

		// The cast means mContext must be an Activity, or opening the register panel throws
		// ClassCastException.
		String phoneNumber = 
			DeviceProperties.getPhoneNumber((Activity) mContext);
		
		// With a readable device number, the phone field is filled and locked against touch focus,
		// the hint is hidden and no SMS check is needed. With a null or empty number, the user
		// types one and certification is required.
		if (phoneNumber != null && phoneNumber.equals("")==false) 
		{
			editText_register_phone.setText(phoneNumber);
			TextView desc = (TextView) this.findViewById(R.id.register_phone_desc);
			
			editText_register_phone.setFocusableInTouchMode(false);
			desc.setVisibility(View.GONE);
			needCertification =false;
		}
		else
		{
			TextView desc = (TextView) this.findViewById(R.id.register_phone_desc);
			
			editText_register_phone.setFocusableInTouchMode(true);
			desc.setVisibility(View.VISIBLE);
			needCertification =true;
			editText_register_phone.setOnEditorActionListener(this);
		}
			
		// The terms page is loaded from the app's assets each time the register panel opens.
		WebView wv = (WebView) this.findViewById(R.id.webView1);
		wv.setBackgroundColor(0xFF333333);
		ViewGroup.LayoutParams lp = wv.getLayoutParams();
		wv.setLayoutParams(lp);
		wv.loadUrl("file:///android_asset/live_auth_terms.html");
	}
	
	private void setCertificationMenu() 
	{
		cert_menu.setVisibility(View.VISIBLE);			
	}
	
	private void setForgotPasswordMenu() 
	{
		forgotpw_menu.setVisibility(View.VISIBLE);
	}

	/**
	 * Validates the typed address, starts a timeout with no progress dialog and requests a
	 * password e-mail. On ACK_OK it shows a toast and returns to the login panel; any other answer
	 * goes through showErrorDialog.
	 */
	private void sendEmail()
	{
		String email = editText_forgotpw_email.getText().toString();
		if(RentevoLiveUtils.checkEmail(email))
		{
			startTimeOutTimer(null);
			
			PDU.SendEmailPassword pdu = 
				new PDU.SendEmailPassword(email);
			
			NetworkPduManager.shared().startTransaction(pdu,
				new NetworkPduManager.PduListener() 
			{
				@Override
				public void onComplete(int ack, PDU pdu) 
				{
					cancelTimeOutTimer();
					if (ack == PDU.ACK_OK) 
					{
						Toast.makeText(
								mContext, 
								R.string.live_send_password_email, 
								Toast.LENGTH_SHORT).show(); 
						setMenu(MENU_STATE_LOGIN);
					} 
					else 
					{
						showErrorDialog(ack);
					}
				}
			});
		}
		else
		{
			// An address that fails checkEmail sends no request and shows the invalid-email alert.
			String strError = (mContext.getResources().getString(
					R.string.live_error_invalid_email));
			Bundle args = new Bundle();
			args.putString("alert", strError);
			LoginAlertDialog(args);
		}	
	}
	
	/**
	 * Shows the string stored under the key "alert". OK closes only the alert, unless a network
	 * error has been seen, in which case it also dismisses this dialog.
	 */
	private void LoginAlertDialog(Bundle args)
	{
		new AlertDialog.Builder(mContext)
			.setMessage(args.getString("alert"))
			.setPositiveButton("OK", 
			new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					if( mIsNetError ) 
						dismiss();
				}
			}).create().show();
	}
	
	/**
	 * Validates the login fields, then sends ReqLogin under a progress dialog and the 30-second
	 * timeout. Success ends the dialog, and failure shows the mapped error and stays on the login
	 * panel.
	 */
	private void checkLogin()
	{
		// The builder is used only for the empty-field prompts. The progress dialog is built up
		// front but shown only once both fields are filled.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("Please wait while loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		// Any key on the progress dialog, Back included, cancels and clears all pending network
		// transactions, and Back also stops their timeout. Returning false still lets the dialog
		// handle the key, so Back also closes it.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				NetworkPduManager.shared().cancelAndClear();
				if (keyCode == KeyEvent.KEYCODE_BACK)
					cancelTimeOutTimer();
				return false;
			}
		});
		
		// The ID is checked before the password, so with both empty only the request-ID prompt
		// appears.
		if( editText_login_id.getText().toString().equals(""))
		{
			builder.setMessage(
					mContext.getResources().
					getString(R.string.live_request_id))
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
				}).show();
		}
		else if( editText_login_password.getText().toString().equals(""))
		{
			builder.setMessage(mContext.getResources()
					.getString(R.string.live_request_password))
				.setCancelable(false)
				.setPositiveButton("OK", 
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
				}).show();			
		}
		else
		{
			dialog.show();

			final String id = editText_login_id.getText().toString();
			final String password = editText_login_password.getText().toString();
			
			// Stored before the answer arrives, so after a failed login these still hold the last
			// attempt.
			loginId = id;
			loginPasswd = password;
			
			// Used when the package lookup throws NameNotFoundException, which is ignored.
			String appVer = "1.0.0";
			try 
			{
				appVer = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0).versionName;
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
			}

			String devType = android.os.Build.MODEL;
			String devOsVer = android.os.Build.VERSION.RELEASE;

			// The timer starts before the transaction, so a request that never answers still ends
			// in the network-error alert after 30 s.
			startTimeOutTimer(dialog);
			
			PDU.ReqLogin pdu = 
				new PDU.ReqLogin(id, password, 
									RentevoLiveProperty.getGameID(),
									RentevoLiveProperty.getMarketCode(),
									RentevoLiveProperty.getSaleCode(),
									appVer, devType, devOsVer);
			
			NetworkPduManager.shared().startTransaction(pdu,
				new NetworkPduManager.PduListener() 
			{
				@Override
				public void onComplete(int ack, PDU pdu) 
				{
					// Stops the pending timeout before the answer is acted on, then closes the
					// progress dialog in both outcomes.
					cancelTimeOutTimer();
					dialog.cancel();
					System.out.println("+-------------------------------");
					System.out.println("| CheckLogin OnComplet!!!!\t ");
					System.out.println("+-------------------------------");
					if (ack == PDU.ACK_OK) 
					{
						System.out.println("PDU.ACK_OK");
						PDU.ReqLogin logPdu = (PDU.ReqLogin) pdu;
						// The user sequence is copied from the response PDU. The manager is then
						// marked as logged in and isLogged is set before dismiss, so whoever
						// watches the dismissal sees the logged-in state.
						RentevoLiveProperty.setUserSeq(logPdu.getUserSeq());
						
						NetworkPduManager.shared().setLogged(true);
						
						isLogged = true;		
						dismiss();	
					} 
					else 
					{		
						showErrorDialog(ack);
					}
				}
			});			
		}
	}

	/**
	 * Reports isLogged, which only a successful login sets; closing with the right button leaves
	 * it false.
	 */
	public boolean IsLoginSuccss(){
		return isLogged;
	}
	
	/**
	 * Back moves between panels instead of closing the dialog; from the login panel it reloads the
	 * login panel, so the dialog stays open. Back returns true, and every other key falls through
	 * to Dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = true;

		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
				{
					if (m_menu_state == MENU_STATE_CERTIFICATION)
					{
						// Drops the pending expiry message, so leaving certification shows no late
						// auth-number alert.
						handler.removeMessages(HS_SET);
						setMenu(MENU_STATE_REGISTER);					
					}
					else
					{
						setMenu(MENU_STATE_LOGIN);					
					}
				}
				break;
				
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}

		return result;
	}
	
	/**
	 * Looks up every view and wires the listeners; it relies on the layout already being set and
	 * on the view IDs existing in it.
	 */
	private void init() 
	{
		login_title = (RelativeLayout) findViewById(R.id.login_title);
		login_left_button = (Button) login_title.findViewById(R.id.login_left_button);
		login_left_button.setOnClickListener(this);
		login_right_button = (Button) login_title.findViewById(R.id.login_right_button);
		login_right_button.setOnClickListener(this);

		login_menu = (RelativeLayout) findViewById(R.id.login_menu);
		editText_login_id = (EditText) findViewById(R.id.editText_login_id);
		editText_login_password = (EditText) findViewById(R.id.editText_login_password);
		login_signup_button = (Button) findViewById(R.id.login_signup_button);
		login_signup_button.setOnClickListener(this);
		login_login_button = (Button) findViewById(R.id.login_login_button);
		login_login_button.setOnClickListener(this);
		login_forgotpw_button = (Button) findViewById(R.id.login_forgotpw_button);
		login_forgotpw_button.setOnClickListener(this);

		forgotpw_menu = (RelativeLayout) findViewById(R.id.forgotpw_menu);
		editText_forgotpw_email = (EditText) findViewById(R.id.editText_forgotpw_email);
		forgotpw_ok_button = (Button) findViewById(R.id.forgotpw_ok_button);
		forgotpw_ok_button.setOnClickListener(this);

		register_menu = (RelativeLayout) findViewById(R.id.register_menu);
		editText_register_id = (EditText) findViewById(R.id.editText_register_id);
		editText_register_password = (EditText) findViewById(R.id.editText_register_password);
		editText_register_email = (EditText) findViewById(R.id.editText_register_email);
		editText_register_phone = (EditText) findViewById(R.id.editText_register_phone);
		toggleButton_auto_addon =(CheckBox) findViewById(R.id.toggleButton_auto_addon);
		// Starts unchecked, to match the disabled register button below. Checking the box enables
		// the button, and unchecking disables it again.
		toggleButton_auto_addon.setChecked(false);
		toggleButton_auto_addon.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) 
			{
				register_ok_button.setEnabled(isChecked);
			}
		});
		
		textView_register_terms = (TextView) findViewById(R.id.register_terms);
		textView_register_terms.setOnClickListener( this );
		register_ok_button = (Button) findViewById(R.id.register_ok_button);
		register_ok_button.setOnClickListener(this);	
		register_ok_button.setEnabled(false);
		
		cert_menu = (RelativeLayout) findViewById(R.id.cert_menu);
		editText_cert_number = (EditText) findViewById(R.id.editText_cert_number);
		cert_ok_button = (Button) findViewById(R.id.cert_ok_button);
		cert_ok_button.setOnClickListener(this);	
		cert_resend_button = (Button) findViewById(R.id.cert_resend_button);
		cert_resend_button.setOnClickListener(this);	
		
		// 글자 길이 제한
		InputFilter[] if_id = new InputFilter[1];
		// One 16-character filter array is shared by the login ID and register ID fields.
		if_id[0] = new InputFilter.LengthFilter(16);
		editText_login_id.setFilters(if_id);
		editText_register_id.setFilters(if_id);
		editText_register_id.setOnEditorActionListener( this );
		
		InputFilter[] if_password = new InputFilter[1];
		// Passwords in both panels are cut to 8 characters as they are typed.
		if_password[0] = new InputFilter.LengthFilter(8);
		editText_login_password.setFilters(if_password);
		editText_register_password.setFilters(if_password);
		editText_register_password.setOnEditorActionListener( this );
		
		editText_register_email.setOnEditorActionListener( this );
		
		InputFilter[] if_phone = new InputFilter[1];
		if_phone[0] = new InputFilter.LengthFilter(12); //phone limit : 12; 
		editText_register_phone.setFilters(if_phone); 
		editText_register_phone.setOnEditorActionListener( this );	
	}

	/**
	 * Completes registration after SMS certification: it sends a join request with the typed auth
	 * number, then logs in with the same credentials. An auth number that is not 1 to 9 digits
	 * (empty, or too long for an int) shows error -10 with no request.
	 */
	protected void checkJoin() 
	{
		// Cancelable and keyed like the login progress dialog: any key drops pending transactions,
		// and Back also stops the timeout.
		final ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("Please wait while loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				NetworkPduManager.shared().cancelAndClear();
				if (keyCode == KeyEvent.KEYCODE_BACK)
					cancelTimeOutTimer();
				return false;
			}
		});
		
		// Read from the register panel as it stood when the user moved to certification, and sent
		// with the auth number in ReqJoin.
		final String id = editText_register_id.getText().toString();
		final String password = editText_register_password.getText().toString();
		final String phone = editText_register_phone.getText().toString();
		final String email = editText_register_email.getText().toString();
		final String authNum = editText_cert_number.getText().toString();
		
		// Leading zeros are lost in the int, for example "0123" is sent as 123, and the nine-digit
		// limit keeps 999999999 below Integer.MAX_VALUE.
		if( authNum != null && authNum.matches("[0-9]{1,9}") )
		{
			dialog.show();
			// The MAC address from DeviceProperties is sent as the device ID of the join request.
			final String deviceId = DeviceProperties.getMacAddress(mContext);
			
			startTimeOutTimer(dialog);
			
			PDU.ReqJoin joinPdu = 
				new PDU.ReqJoin(id, password, email, phone, 
										Integer.parseInt(authNum), deviceId);
			
			NetworkPduManager.shared().startTransaction(joinPdu,
				new NetworkPduManager.PduListener() 
			{
				@Override
				public void onComplete(int ack, PDU pdu) 
				{
					cancelTimeOutTimer();
					if (ack == PDU.ACK_OK) 
					{
						// The join succeeded, so the 3-minute expiry alert is withdrawn before the
						// login step.
						handler.removeMessages(HS_SET);	
						
						Toast.makeText(mContext, "가입이 완료되었습니다.", 
								Toast.LENGTH_SHORT).show();
						
						final String id = editText_register_id.getText().toString();
						final String password = editText_register_password.getText().toString();

						loginId = id;
						loginPasswd = password;

						String appVer = "1.0.0";
						try 
						{
							appVer = mContext.
							getPackageManager().getPackageInfo(
									mContext.getPackageName(), 0).versionName;
						} 
						catch (PackageManager.NameNotFoundException e) 
						{
						}

						String devType = android.os.Build.MODEL;
						String devOsVer = android.os.Build.VERSION.RELEASE;

						// The same progress dialog stays up across the join and the login. It is
						// cancelled only when the login answers or when either step fails.
						startTimeOutTimer(dialog);

						PDU.ReqLogin loginPdu = 
							new PDU.ReqLogin(id, password, 
												RentevoLiveProperty.getGameID(),
												RentevoLiveProperty.getMarketCode(),
												RentevoLiveProperty.getSaleCode(),
												appVer, devType, devOsVer);
						
						NetworkPduManager.shared().startTransaction(loginPdu,
							new NetworkPduManager.PduListener()
						{
								@Override
								public void onComplete(int ack, PDU pdu)
								{
									cancelTimeOutTimer();
									dialog.cancel();	
									
									if (ack == PDU.ACK_OK) 
									{
										PDU.ReqLogin logPdu = (PDU.ReqLogin) pdu;
										RentevoLiveProperty.setUserSeq(logPdu.getUserSeq());
										NetworkPduManager.shared().setLogged(true);
										isLogged = true;
										
										// The state is set directly rather than through setMenu,
										// so no panel is redrawn just before dismiss, yet getState
										// reports the login state.
										m_menu_state = MENU_STATE_LOGIN;
										dismiss();	
									} 
									else 
									{
										dialog.cancel();		
										showErrorDialog(ack);
									}
								}
						});			
					} 
					else 
					{
						dialog.cancel();		
						showErrorDialog(ack);
					}
				}
			});			
		}
		else
		{
			showErrorDialog(PDU.ACK_WRONG_AUTH_NUMBER);
		}
	}
	
	// 회원가입 체크 및 회원가입 요청
	protected void checkRegister() 
	{
		// Same cancelable progress dialog and key handling as in checkLogin and checkJoin.
		final ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("Please wait while loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				NetworkPduManager.shared().cancelAndClear();
				if (keyCode == KeyEvent.KEYCODE_BACK)
					cancelTimeOutTimer();
				return false;
			}
		});
		
		// The checks run in this order: ID, password, e-mail, terms checkbox, non-empty phone. The
		// first failure shows its alert and sends nothing.
		String reg_id = editText_register_id.getText().toString();
		String reg_passw = editText_register_password.getText().toString();
		String email = editText_register_email.getText().toString();		
		
		final Bundle args = new Bundle();
		String strError = "";			
		if( !RentevoLiveUtils.checkId(reg_id) )
		{
			strError = (mContext.getResources().getString(
				R.string.live_error_invalid_id));
			args.putString("alert", strError);
			LoginAlertDialog(args);
		}
		else if( !RentevoLiveUtils.checkPassword(reg_passw) )
		{
			strError = (mContext.getResources().getString(
					R.string.live_error_invalid_password));
			args.putString("alert", strError);
			LoginAlertDialog(args);
		}
		else if(!RentevoLiveUtils.checkEmail(email))
		{
			strError = (mContext.getResources().getString(
					R.string.live_error_invalid_email));
			args.putString("alert", strError);
			LoginAlertDialog(args);
		}
		else if(!toggleButton_auto_addon.isChecked())
		{
			strError = (mContext.getResources().getString(
					R.string.terms_info));
			args.putString("alert", strError);
			LoginAlertDialog(args);			
		}
		else if( editText_register_phone.getText().toString().equals(""))
		{
			strError = (mContext.getResources().getString(
					R.string.live_request_phone));
			args.putString("alert", strError);
			LoginAlertDialog(args);				
		}
		else
		{
			final String id = editText_register_id.getText().toString();
			// The SMS path chains CheckUserId, then ReqSmsAuth, then the certification panel. The
			// other branch joins directly with auth number -1 and then logs in.
			if(needCertification)
			{				
				dialog.show();
				startTimeOutTimer(dialog);
				
				PDU.CheckUserId idPdu = 
					new PDU.CheckUserId(id);
				
				NetworkPduManager.shared().startTransaction(idPdu,
					new NetworkPduManager.PduListener() 
				{
					@Override
					public void onComplete(int ack, PDU pdu) 
					{
						cancelTimeOutTimer();
						// The dialog is closed after the ID check, so the SMS request runs with no
						// progress shown; the dialog is only passed to the timeout.
						dialog.cancel();
						if (ack == PDU.ACK_OK) 
						{
							String phone = editText_register_phone.getText().toString();
							startTimeOutTimer(dialog);
							
							PDU.ReqSmsAuth authPdu = 
								new PDU.ReqSmsAuth(phone);
							
							NetworkPduManager.shared().startTransaction(authPdu,
								new NetworkPduManager.PduListener() 
							{
								@Override
								public void onComplete(int ack, PDU pdu) 
								{
									cancelTimeOutTimer();
									dialog.cancel();
									if (ack == PDU.ACK_OK) 
									{
										setMenu(MENU_STATE_CERTIFICATION);
										// Removing any earlier HS_SET first makes a resend restart
										// the window. For example, resending at 2 min moves the
										// expiry alert to 5 min after the first request, not 3.
										handler.removeMessages(HS_SET);
										Message msg = Message.obtain(handler, HS_SET);
										handler.sendMessageDelayed(msg, AUTH_NUM_REQUEST_TIME);
									} 
									else 
									{
										showErrorDialog(ack);
								}
							}});
						} 
						else 
						{
							dialog.cancel();
							showErrorDialog(ack);
						}
					}} 
				);	
			}
			else
			{
				final String password = editText_register_password.getText().toString();
				final String phone = editText_register_phone.getText().toString();
				final String deviceId = DeviceProperties.getMacAddress(mContext);
				
				dialog.show();
				
				startTimeOutTimer(dialog);				

				// -1 stands in the auth-number slot when the phone is the device's own number and
				// no SMS was sent.
				PDU.ReqJoin joinPdu = new PDU.ReqJoin(id, password, email, phone, 
														-1, deviceId);
				
				NetworkPduManager.shared().startTransaction(joinPdu,
					new NetworkPduManager.PduListener() 
				{
					@Override
					public void onComplete(int ack, PDU pdu) 
					{
						cancelTimeOutTimer();
						if (ack == PDU.ACK_OK) 
						{
							final String id = editText_register_id.getText().toString();
							final String password = editText_register_password.getText().toString();
							
							loginId = id;
							loginPasswd = password;
							
							String appVer = "1.0.0";
							try 
							{
								appVer = mContext.getPackageManager().getPackageInfo(
										mContext.getPackageName(), 0).versionName;
							} 
							catch (PackageManager.NameNotFoundException e) 
							{
							}

							String devType = android.os.Build.MODEL;
							String devOsVer = android.os.Build.VERSION.RELEASE;

							// A new timer starts for the follow-up login, because the one for the
							// join was cancelled on its answer.
							startTimeOutTimer(dialog);
							PDU.ReqLogin loginPdu = 
								new PDU.ReqLogin(id, password,
													RentevoLiveProperty.getGameID(),
													RentevoLiveProperty.getMarketCode(),
													RentevoLiveProperty.getSaleCode(),
													appVer, devType,
													devOsVer);
							
							NetworkPduManager.shared().startTransaction(loginPdu,
								new NetworkPduManager.PduListener() 
							{
								@Override
								public void onComplete(int ack, PDU pdu) 
								{
									cancelTimeOutTimer();
									dialog.cancel();
									if (ack == PDU.ACK_OK) 
									{
										PDU.ReqLogin logPdu = (PDU.ReqLogin) pdu;
										RentevoLiveProperty.setUserSeq(logPdu.getUserSeq());

										NetworkPduManager.shared().setLogged(true);
										isLogged = true;
										
										m_menu_state = MENU_STATE_LOGIN;
										dismiss();	
									} 
									else 
									{
										showErrorDialog(ack);
									}
								}
							});
						} 				
						else if ( ack == PDU.ACK_ALREADY_EXIST_PHONE )
						{
							dialog.cancel();		
							showErrorDialog(ack);
						}
						else 
						{
							dialog.cancel();		
							showErrorDialog(ack);
						}
					}
				});
			}
		}
	}

	/**
	 * Maps an answer code to a string resource and shows it through LoginAlertDialog. Unknown
	 * codes show the raw number, for example ack 57 gives "Error ACK : 57". Three codes share the
	 * network-failure text, but only ACK_NETWORK_ERROR sets mIsNetError.
	 */
	private void showErrorDialog(int ack) 
	{
		String strError = "";
		if( ack == PDU.ACK_ERROR || 
			ack == PDU.ACK_DB_ERROR || ack == PDU.ACK_NETWORK_ERROR)
		{
			strError = (mContext.getResources().getString(
					R.string.live_error_network_fail));
		}
		else if( ack == PDU.ACK_NO_DATA )
		{
			strError = (mContext.getResources().getString(
					R.string.live_error_no_data));
		}
		else if( ack == PDU.ACK_INVALID_DATA)
		{
			strError = (mContext.getResources().getString(
					R.string.live_error_invalid_data));
		}
		else if( ack == PDU.ACK_RESTRICTED_ID )
		{
			strError = (mContext.getResources().getString(
					R.string.live_error_restrict_id));
		}
		else if( ack == PDU.ACK_ALREADY_EXIST_EMAIL )
		{
			strError = (mContext.getResources().getString(
					R.string.live_error_exist_email));
		}
		else if( ack == PDU.ACK_NOT_EXIST_EMAIL)
		{
			strError = (mContext.getResources().getString(
					R.string.live_error_notfound_email));
		}
		else if( ack == PDU.ACK_WRONG_PASSWORD ||
				ack == PDU.ACK_WRONG_OLD_PASSWORD)
		{
			strError = (mContext.getResources().getString(
					R.string.live_error_wrong_password));
		}
		else if( ack == PDU.ACK_WRONG_AUTH_NUMBER )
		{
			strError = (mContext.getResources().getString(
					R.string.live_error_wrong_authnum));
		}
		else if( ack == PDU.ACK_EXCEED_PAGE )
		{
			strError = (mContext.getResources().getString(
					R.string.live_error_exceed_page));
		}
		else if ( ack == PDU.ACK_NOT_EXIST_USER )
		{
			strError = (mContext.getResources().getString(
					R.string.live_error_notfound_id));
		}
		else if ( ack == PDU.ACK_ALREADY_EXIST_ID )
		{
			strError = (mContext.getResources().getString(
					R.string.live_error_exist_id));
		}		
		else if ( ack == PDU.ACK_ALREADY_EXIST_PHONE)
		{
			strError = (mContext.getResources().getString(
					R.string.live_error_exist_phone));
		}
		else if ( ack == ERROR_REQUEST_AUTHENTICATION_NUMBER )
		{
			strError = (mContext.getResources().getString(
					R.string.live_error_request_authnum));
		}		
		else
		{
			strError = "Error ACK : " + ack;
		}
		
		// network time out
		if( ack == PDU.ACK_NETWORK_ERROR )
			mIsNetError = true;
		
		// The message goes through the same Bundle key that LoginAlertDialog reads.
		Bundle args = new Bundle();
		args.putString("alert", strError);
		LoginAlertDialog(args);
	}	
	
	@Override
	public void onClick(View v) 
	{
		// Dispatches on the clicked view's ID; an ID with no case does nothing.
		switch (v.getId()) 
		{
			case R.id.login_signup_button:
				setMenu(MENU_STATE_REGISTER);
				break;
				
			case R.id.login_login_button:
				checkLogin();
				break;
				
			case R.id.login_forgotpw_button:
				setMenu(MENU_STATE_FORGOTPASSWORD);
				break;

			case R.id.forgotpw_ok_button:
				sendEmail();
				break;

			case R.id.register_ok_button:
				// 전화번호 인증 체크
				if(!needCertification)
				{
					// The certification need is re-checked on submit. A phone that differs from
					// the device number switches to the SMS path, and a null device number also
					// does, because equals(null) is false.
					String phone = editText_register_phone.getText().toString();
					final String devicePhone = DeviceProperties.getPhoneNumber((Activity) mContext);
					
					if (!phone.equals(devicePhone)) 
					{
						needCertification = true;
					} 
				}
				checkRegister();
				break;

			// Submits the typed auth number together with the register fields kept from the
			// previous panel.
			case R.id.cert_ok_button:
				checkJoin();
				break;
				
			// Reruns the full register check, including the ID check and a new SMS request, which
			// restarts the 3-minute window.
			case R.id.cert_resend_button:
				checkRegister();				
				break;
				
			// Same navigation as the Back key, including dropping HS_SET when leaving
			// certification.
			case R.id.login_left_button:
				if (m_menu_state == MENU_STATE_CERTIFICATION)
				{
					handler.removeMessages(HS_SET);	
					setMenu(MENU_STATE_REGISTER);					
				}
				else
				{
					setMenu(MENU_STATE_LOGIN);
				}
				break;

			case R.id.login_right_button:
				// Closing without logging in releases the friend data, the network manager and the
				// stored user before dismiss, and leaves isLogged false.
				FriendDataManager.release();
				NetworkPduManager.release();
				RentevoLiveProperty.releaseUser();
				dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		// Runs when an IME action fires on a register field. Each case checks only a non-empty
		// value, so an empty field passes here and is caught by checkRegister.
		switch(v.getId())
		{
			case R.id.editText_register_id:
			{
				String reg_id = v.getText().toString();
				
				if( reg_id.length() > 0 && RentevoLiveUtils.checkId(reg_id)==false )
				{
					String strError = (mContext.getResources().getString(
						R.string.live_error_invalid_id));
					Bundle args = new Bundle();
					args.putString("alert", strError);
					LoginAlertDialog(args);
				}
				else if(reg_id.length() > 16 )
				{
					String strError = String.format(mContext.getResources()
							.getString(
									R.string.live_error_limited_input)
							, 16);
					
					Bundle args = new Bundle();
					args.putString("alert", strError);
					LoginAlertDialog(args);
				}
				break;
			}
			case R.id.editText_register_password:
			{
				String reg_password = v.getText().toString();
				
				if( reg_password.length()>0 && RentevoLiveUtils.checkPassword(reg_password)==false )
				{
					String strError = (mContext.getResources().getString(
							R.string.live_error_invalid_password));
					Bundle args = new Bundle();
					args.putString("alert", strError);
					LoginAlertDialog(args);	
				}
				else if(v.getText().length() > 8 )
				{
					String strError = String.format(mContext.getResources()
							.getString(
									R.string.live_error_limited_input)
							, 16);
					
					Bundle args = new Bundle();
					args.putString("alert", strError);
					LoginAlertDialog(args);					
				}
				break;
			}
			case R.id.editText_register_email:
			{
				String reg_email = v.getText().toString();
				
				if(reg_email.length()>0 && RentevoLiveUtils.checkEmail(reg_email)==false)
				{
					String strError = (mContext.getResources().getString(
							R.string.live_error_invalid_email));
					Bundle args = new Bundle();
					args.putString("alert", strError);
					LoginAlertDialog(args);
				}
				break;
			}
			case R.id.editText_register_phone:
			{
				String reg_phone = v.getText().toString();
				final TextView desc = (TextView) this.findViewById(R.id.register_phone_desc);
				
				// Typing the device's own number clears the certification need and hides the hint.
				// Any other number sets it, which also happens on a device whose number reads as
				// null.
				if (!reg_phone.equals(DeviceProperties.getPhoneNumber((Activity) mContext))) 
				{
					needCertification = true;
					desc.setVisibility(View.VISIBLE);
				} 
				else 
				{
					desc.setVisibility(View.GONE);
					needCertification = false;
				}
				
				if(reg_phone.length() > 0 && reg_phone.equals(""))
				{
					String strError = (mContext.getResources().getString(
							R.string.live_request_phone));
					Bundle args = new Bundle();
					args.putString("alert", strError);
					LoginAlertDialog(args);					
				}
				else if(reg_phone.length() > 12 )
				{
					String strError = String.format(mContext.getResources()
							.getString(
									R.string.live_error_limited_input)
							, 16);
					
					Bundle args = new Bundle();
					args.putString("alert", strError);
					LoginAlertDialog(args);					
				}
			}
			break;			
		}
		
		// Returning false leaves the IME action to the default handling, such as moving focus.
		return false;
	}
}
