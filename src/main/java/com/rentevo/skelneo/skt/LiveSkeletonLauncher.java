package com.rentevo.skelneo.skt;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.rentevo.live.FriendDataManager;
import com.rentevo.live.RentevoLiveLoginDialog;
import com.rentevo.live.RentevoLiveProperty;
import com.rentevo.live.RentevoLiveUtils;
import com.rentevo.live.NetworkPduManager;
import com.rentevo.live.PDU;

/**
 * Launcher activity that shows a splash image and, on click, either opens the login dialog or logs
 * in again with the saved id and password.
 */
public class LiveSkeletonLauncher extends Activity {
	
	/**
	 * Set in onCreate so that listeners and dialogs built later can reach this activity without
	 * holding their own reference.
	 */
	public static Activity myActivity;
	private Handler mHandler;
	private final View.OnClickListener mClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			int netType = RentevoLiveUtils.isNetAvailable(myActivity);
			// A negative result means no network, so the click does nothing at all.
			if (netType >= 0) {
				String login_id = RentevoLiveUtils.getSavedId(LiveSkeletonLauncher.this);
				String login_pw = RentevoLiveUtils.getSavedPass(LiveSkeletonLauncher.this);
				
				// Both the id and the password must be saved. If either is missing, the login
				// dialog is shown instead of an automatic login.
				if(login_id == null || login_pw == null){	// 최초에는 로그인창으로
					
					RentevoLiveLoginDialog diag = new RentevoLiveLoginDialog(LiveSkeletonLauncher.myActivity);
					diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							RentevoLiveLoginDialog diag = (RentevoLiveLoginDialog) dialog;
							// The login state is the only path that can save a session, and only when
							// login succeeded. Every other state releases the friend and network
							// managers.
							if (diag.getState() == RentevoLiveLoginDialog.MENU_STATE_LOGIN) {
								if (diag.IsLoginSuccss()) {
									String id = diag.getLoginId();
									String passwd = diag.getLoginPasswd();
									RentevoLiveUtils.saveSession(LiveSkeletonLauncher.this, id, passwd);
								}
							} else {
								FriendDataManager.release();
								NetworkPduManager.release();
							}
						}
					});
					diag.show();
				
				}else{	// 이전에 로그인 한 경우 auto로그인
					
					String appVer = null;
					try {
						// The version name is sent with the login request. The fallback below only
						// applies if the package cannot find its own info.
						appVer = LiveSkeletonLauncher.this.getPackageManager().getPackageInfo(LiveSkeletonLauncher.this.getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						appVer = "1.0.0";	// 정상적인경우에는 이 줄을 읽지 않음
					}
					String devType = Build.MODEL;
					String devOsVer = Build.VERSION.RELEASE;
					PDU.ReqLogin pdu = new PDU.ReqLogin(login_id, 
							login_pw, 
							RentevoLiveProperty.getGameID(), 
							RentevoLiveProperty.getMarketCode(), 
							RentevoLiveProperty.getSaleCode(), 
							appVer, 
							devType,
							devOsVer);

					// The listener casts the reply to ReqLogin, so it relies on the same PDU type
					// coming back. Only a login the server accepts stores its user seq.
					NetworkPduManager.shared().startTransaction(pdu,
							new NetworkPduManager.PduListener() {
								public void onComplete(int ack, PDU pdu) {
									if (ack != PDU.ACK_OK)
										return;
									PDU.ReqLogin logPdu = (PDU.ReqLogin)pdu;
									RentevoLiveProperty.setUserSeq(logPdu.getUserSeq());						
								}
					});
				}
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("+--------------------------");
		System.out.println("|  SkeletonLauncher onCreate()");
		System.out.println("+--------------------------");

		setContentView(R.layout.main);
        myActivity = LiveSkeletonLauncher.this;
        
     // make default image on the splash screen
        ImageView _img = (ImageView) findViewById(R.id.defaultImg);
		_img.setVisibility(View.VISIBLE);
		_img.setOnClickListener(mClickListener);
		// Game info must be set before any click builds a login PDU, because the PDU reads the
		// game id and codes from RentevoLiveProperty.
		RentevoLiveProperty.setGameInfo(18708, PDU.GVL_MARKET_SKT, PDU.GVL_SALE_ANDROID_REGULAR);
	}
	

	protected void onDestroy() {
		super.onDestroy();
		System.out.println("+--------------------------");
		System.out.println("|  SkeletonLauncher onDestroy()");
		System.out.println("+--------------------------");
		// Restarting the whole package on destroy ends every process and service of the app, not
		// just this activity.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(getPackageName());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyProcess = true;

		switch (keyCode) {
		// Back always finishes this activity and reports the key as handled. Every other key goes
		// to the default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			isKeyProcess = super.onKeyDown(keyCode, event);
			break;
		}

		return isKeyProcess;
	}
	
}
