/*
 * Decides whether the game may start. onCreate wires the terms and consent buttons, then binds the
 * IArmService. Once connected, it calls executeArm with ARM_ID. A result of 1 leads to
 * startGameActivity. Any other result opens a dialog from onCreateDialog, and that dialog's OK
 * button closes the activity. The binding is released in both cases. startGameActivity either
 * launches SkeletonLauncher, sending a background profile first when needed, or shows the terms
 * page and the certification frame. The terms flag, the profiled flag and the profiled version
 * live in the shared preferences file named by NexusUtils.PREFS_NAME and are read again at each
 * decision.
 */
package com.rentevo.zenonia4.skt.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentevo.nexus2.xml.NexusUtils;
import com.rentevo.nexus2.xml.ProfileSender;
import com.skt.arm.aidl.IArmService;

public class DRMLicensing extends Activity {

	/**
	 * Set in onCreate to the current instance; the consent listeners pass it to
	 * NexusUtils.getSavedPhoneNumber.
	 */
	static public Activity myActivity = null;
	static public int timesAppLaunched = 0;	
	static int drmGraceRun = 0;

	/**
	 * Proxy obtained on the first connection and kept afterwards, since onServiceConnected
	 * converts the binder only while this is still null.
	 */
	private IArmService service;
	/**
	 * Non-null while a binding is held or requested. runBindArmService binds only when it is null,
	 * and releaseService unbinds and clears it, so a second release does nothing.
	 */
	private ArmServiceConnection armCon;
	private ProgressBar progress;
	private String version;
	private TextView textview;

	/**
	 * Application identifier handed to executeArm for the license check.
	 */
	private String ARM_ID = "YOUR_ARM_APP_ID";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		System.out.println("+----------------------------------------+");
		System.out.println("|------------ DRMLicensing --------------|");
		System.out.println("+----------------------------------------+");

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.drmview);

		myActivity = this;
		
		// Installed versionName, later compared with the version stored in preferences and sent
		// with every profile; it falls back to 1.0.0 when the package lookup fails.
		try {
			version = com.rentevo.zenonia4.skt.plus.DRMLicensing.this
					.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "1.0.0";
		}

		Button button = (Button) findViewById(R.id.CertifiYes);
		button.setOnClickListener(mCertifiYesListener);
		// The real accept button starts disabled until the checkbox is ticked; the second button,
		// visible meanwhile, only opens reminder dialog 1111.
		button.setEnabled(false);

		Button button1 = (Button) findViewById(R.id.CertifiYes1);
		button1.setOnClickListener(mCertifiYesListener1);
		button1.setEnabled(true);
		
		CheckBox checkbox = (CheckBox)findViewById(R.id.check1);
		checkbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Button button0 = (Button) findViewById(R.id.CertifiYes);
				Button button2 = (Button) findViewById(R.id.CertifiYes1);
				// Ticking enables the accept button and hides the reminder button, and unticking
				// reverses both, so exactly one of the two can be pressed at any time.
				if(((CheckBox) v).isChecked()) {
					button0.setEnabled(true);
					button2.setVisibility(View.INVISIBLE);
				} else {
					button0.setEnabled(false);
					button2.setVisibility(View.VISIBLE);
				}
			}
		});
			

		Button button2 = (Button) findViewById(R.id.SmsYes);
		button2.setOnClickListener(mSmsYesListener);

		Button button3 = (Button) findViewById(R.id.SmsCancel);
		button3.setOnClickListener(mSmsCancelListener);

		Button button4 = (Button) findViewById(R.id.closeYes);
		button4.setOnClickListener(mCloseYesListener);

		Button button5 = (Button) findViewById(R.id.closeCancel);
		button5.setOnClickListener(mCloseCancelListener);

		Button button6 = (Button) findViewById(R.id.ConfirmOk);
		button6.setOnClickListener(mConfirmOkListener);

		ProfileSender.setUsingNetworkEncryption(false);

		NexusUtils.checkPhonNumber(this);

		// Starts the asynchronous bind; the license check itself continues in
		// ArmServiceConnection.onServiceConnected.
		runArmService();

	}

	/**
	 * Runs only after executeArm grants the license. It hides the placeholder image and then
	 * branches on the stored terms flag: accepted leads to the game, not accepted leads to the
	 * terms page.
	 */
	private void startGameActivity() {
		System.out.println("+--------------------------");
		System.out.println("|startGameActivity()");

		ImageView img = (ImageView) findViewById(R.id.defaultImg);
		img.setVisibility(View.INVISIBLE);

		if (isTermsAccepted() == 1) {
			System.out.println("+--------------------------");
			System.out.println("|DRMLicensing TermsAccepted");

			SharedPreferences settingsLicense = getSharedPreferences(
					NexusUtils.PREFS_NAME, MODE_PRIVATE);

			String _profiledVersion = settingsLicense.getString(NexusUtils.STR_VERSION,
					"0.0.0");

			// The profile is resent in the background when it was never sent, or when
			// compareVersion returns a positive value for the installed version against the stored
			// one; a device with no stored version is compared against the default 0.0.0.
			if (!settingsLicense.getBoolean(NexusUtils.STR_PROFILED, false) || (ProfileSender.compareVersion(version, _profiledVersion) > 0)) {
				System.out.println("| send Profile in background execute(2)");

				ProfileSender sendProfile2 = new ProfileSender();
				// isTermsAccepted is necessarily 1 inside this branch, so the consent byte sent is
				// 1.
				sendProfile2.setProfileData(this,
						NexusUtils.getSavedPhoneNumber(this), Build.MODEL,
						version, (byte) isTermsAccepted());
				sendProfile2.execute(new String[] { ProfileSender.TYPE_AUTHENTICATION_BACKGROUND }); 
			}

			System.out
					.println("|settingsLicense.getBoolean(profiled, false): "
							+ settingsLicense.getBoolean(NexusUtils.STR_PROFILED, false));
			System.out.println("+--------------------------");

			callGameActivitIntent(); 
		} else {
			System.out.println("| Start Rentevo Certification");
			System.out.println("+--------------------------");
			
			// Loads the bundled terms page into the WebView with a transparent background before
			// the frame may be shown.
			WebView wb = ((WebView)findViewById(R.id.wv1));
			wb.setBackgroundColor(0);
			wb.loadUrl("file:///android_asset/auth_terms.html");

			showCertificationFrame();
		}
	}

	public void callGameActivitIntent() {
		System.out.println("+--------------------------");
		System.out.println("|callGameActivitIntent()");
		System.out.println("+--------------------------");
		// finish() only schedules destruction, so startActivity below still runs and
		// SkeletonLauncher replaces this screen without leaving it on the back stack.
		finish();		
		Intent intent = new Intent(this, SkeletonLauncher.class);
		startActivity(intent);
	}

	private void runArmService() {
		runBindArmService();
	}

	/**
	 * Commits acceptance before building the profile, so the isTermsAccepted call below already
	 * reads 1 and passes it as the consent byte.
	 */
	View.OnClickListener mCertifiYesListener = new OnClickListener() {
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences(NexusUtils.PREFS_NAME,
					MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("accept_terms", true);
			editor.commit();

			ProfileSender sendProfile = new ProfileSender();

			sendProfile.setProfileData(DRMLicensing.this,
					NexusUtils.getSavedPhoneNumber(myActivity), Build.MODEL,
					version,(byte) isTermsAccepted());

			sendProfile.execute(new String[] { ProfileSender.TYPE_AUTHENTICATION }); 
		}
	};

	/**
	 * Pressed while the checkbox is unticked; its dialog's OK button only dismisses it.
	 */
	View.OnClickListener mCertifiYesListener1 = new OnClickListener() {
		public void onClick(View v) {
			DRMLicensing.this.showDialog(1111);
		}
	};
	
	
	final Handler mHandler = new Handler();

	View.OnClickListener mCertifiCancelListener = new OnClickListener() {
		public void onClick(View v) {
			((LinearLayout) findViewById(R.id.gameCloseLayout))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.certifiSelectLayout))
					.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Sends the SMS-consent profile; this listener itself neither hides the frame nor launches the
	 * game.
	 */
	View.OnClickListener mSmsYesListener = new OnClickListener() {
		public void onClick(View v) {
			ProfileSender sendProfile = new ProfileSender();

			sendProfile.setProfileData(DRMLicensing.this,
					NexusUtils.getSavedPhoneNumber(myActivity), Build.MODEL,
					version,(byte) isTermsAccepted());

			sendProfile.execute(new String[] { ProfileSender.TYPE_SMS_AGREE });
		}
	};

	/**
	 * Declining SMS consent still hides the frame and proceeds to the game.
	 */
	View.OnClickListener mSmsCancelListener = new OnClickListener() {
		public void onClick(View v) {
			hideCertificationFrame();
			callGameActivitIntent();
		}
	};

	/**
	 * Confirms leaving from the close layout.
	 */
	View.OnClickListener mCloseYesListener = new OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Returns from the close layout to the selection layout.
	 */
	View.OnClickListener mCloseCancelListener = new OnClickListener() {
		public void onClick(View v) {
			((LinearLayout) findViewById(R.id.gameCloseLayout))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.certifiSelectLayout))
					.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Same exit as the SMS cancel: hide the frame, then launch the game.
	 */
	View.OnClickListener mConfirmOkListener = new OnClickListener() {
		public void onClick(final View v) {
			hideCertificationFrame();
			callGameActivitIntent();
		}
	};

	/**
	 * Bind callback that runs the license check once per connection and unbinds afterwards,
	 * whether the remote call returns or throws.
	 */
	class ArmServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService) {
			if (service == null) {
				service = IArmService.Stub.asInterface(boundService);
			}

			try {
				int res = service.executeArm(ARM_ID);

				// Any result other than 1 is used directly as the dialog id, so the case labels in
				// onCreateDialog are the result codes it has messages for.
				switch (res) {
				case 1: // licence granted
					startGameActivity();
					break;

				default:
					showDialog(res);				
					break;
				}
			} catch (Exception e) {					
				releaseService();
				return;
			}
			releaseService();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	private void releaseService() {
		if (armCon != null) {
			System.out.println("+--------------------------");
			System.out.println("|releaseService");
			System.out.println("+--------------------------");

			com.rentevo.zenonia4.skt.plus.DRMLicensing.this
					.unbindService(armCon);
			armCon = null;
		}
	}


	/**
	 * Activity calls this only the first time each id is shown and reuses the dialog afterwards.
	 * Unlisted ids fall through to the default ALERT! title with an empty message.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		String title = "ALERT!";
		String msg = "";

		AlertDialog ad;
		switch (id) {
		// Terms reminder; its OK button does nothing more, so the activity stays open.
		case 1111:
			ad = new AlertDialog.Builder(this)
					.setTitle("약관 동의")
					.setMessage("개인정보 수집 및 이용안내에 동의해 주세요.")
					.setPositiveButton("OK",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();

			return ad;

		// Each known executeArm result code gets its own message and shares the closing dialog
		// built below.
		case -268435452:
			msg = "일시적인 장애로 라이선스 발급에 실패하였습니다.\n잠시후에 다시 시도해 주십시요.(04)";
			break;
		case -268435448:
			msg = "일시적인 장애로 라이선스 발급에 실패하였습니다.\n잠시후에 다시 시도해 주십시요.(08)";
			break;
		case -268435447:
			msg = "상품 구매내역 확인에 실패하였습니다.\n자세한 사항은 고객센터로 문의 바랍니다.(09)";
			break;
		case -268435446:
			msg = "Tstore 미가입된 단말입니다.\n가입 후 이용을 해주시기 바랍니다.(0A)";
			break;
		case -268435444:
			msg = "일시적인 장애로 라이선스 발급에 실패하였습니다.\n잠시후에 다시 시도해 주십시요.(0C)";
			break;
		case -268435443:
			msg = "어플리케이션의 라이선스 정보 확인이 불가능합니다.\n자세한 사항은 고객센터로 문의 바랍니다.(0D)";
			break;
		case -268435442:
			msg = "일시적인 장애로 라이선스 발급에 실패하였습니다.\n잠시후에 다시 시도해 주십시요.(0E)";
			break;
		case -268435439:
			msg = "핸드폰 번호를 확인할 수 없습니다.\nUSIM 장착여부 확인 및 USIM 잠금이 된 경우 해제를 해주시기 바랍니다. (11)";
			break;
		case -268435438:
			msg = "어플리케이션의 정보 확인이 불가능합니다.\n자세한 사항은 고객센터로 문의 바랍니다.(12)";
			break;
		case -268435437:
			msg = "핸드폰에서 데이타통신(3G, WIFI)이 되고 있지 않습니다.\n핸드폰의 데이터 통신 설정부분을 확인 후 재 실행을 해 주십시오. (13)";
			break;
		case -268435436:
			msg = "Tstore 전용프로그램이 설치 되어 있지 않습니다.\nTstore 전용프로그램을 설치하신 후 재 실행을 해 주십시오. (14)";
			break;
		// Raised locally by runBindArmService when bindService returns false.
		case 999:
			title = "IArmService bind 실패";
			msg = "IArmService 가 존재하지 않습니다.";
			break;
		case 99999:
			title = "SKAF ARM 인증 실패";
			msg = "SKAF 설치 여부 확인 바랍니다.\n자세한 사항은 고객센터로 문의 바랍니다.";
			break;

		}
		// For every id except 1111, pressing OK closes the activity.
		ad = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("OK",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).create();

		return ad;

	}

	private void runBindArmService() {
		try {
			if (armCon == null) {
				System.out.println("+--------------------------");
				System.out.println("|bind ARM Service");
				System.out.println("+--------------------------");

				armCon = new ArmServiceConnection();
				// Binds through an Intent whose action is the interface's class name; a false
				// return means no matching service, reported as dialog 999.
				if (!bindService(new Intent(IArmService.class.getName()), armCon, Context.BIND_AUTO_CREATE)) {
					showDialog(999);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			releaseService();
		}
	}

	/**
	 * Returns 1 or 0 so callers can cast it straight to the consent byte for setProfileData; an
	 * absent key counts as 0.
	 */
	private int isTermsAccepted() {
		SharedPreferences settings = getSharedPreferences(NexusUtils.PREFS_NAME,
				MODE_PRIVATE);
		return settings.getBoolean("accept_terms", false) ? 1 : 0;
	}


	public void hideCertificationFrame() {
		FrameLayout certifiFrame = (FrameLayout) findViewById(R.id.CertificationFrame);
		certifiFrame.setVisibility(View.INVISIBLE);
	}

	/**
	 * The frame appears only while no profile has been sent; a profiled device with unaccepted
	 * terms goes straight to the game.
	 */
	public void showCertificationFrame() {
		SharedPreferences settings = getSharedPreferences(NexusUtils.PREFS_NAME,
				MODE_PRIVATE);

		if (!settings.getBoolean(NexusUtils.STR_PROFILED, false)) 
		{
			System.out.println("+--------------------------");
			System.out.println("|showCertificationFrame  d");
			System.out.println("+--------------------------");

			FrameLayout certifiFrame = (FrameLayout) findViewById(R.id.CertificationFrame);
			certifiFrame.setVisibility(View.VISIBLE);
		}
		else 
		{
			callGameActivitIntent();
		}

	}

	/**
	 * Back closes this screen at any stage, including while the license check is pending, and the
	 * event is consumed.
	 */
	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event) {
		switch (iKeyCode) {
		case KeyEvent.KEYCODE_BACK: {
			finish();
			return true;
		}

		default:
			return super.onKeyDown(iKeyCode, event);
		}
	}

	@Override
	public void onPause() {
		super.onPause(); 
		Log.i("DRMLicensing", "onPause()");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		Log.i("DRMLicensing", "onDestroy()");
	}

	@Override
	public void onResume() {
		super.onResume(); 
	}

	@Override
	public void onStart() {
		super.onStart(); 
	}
}
