/*
 * Hosts the game as a GL activity. onCreate wires the GL surface and renderer, the UI overlay, 31
 * sound effects and the purchase library, then reads the app version, starts the XML checker and
 * may send a background profile. The purchase listener and the login flow both report back to
 * native code through Natives.handleCletEvent, each with its own event type. pIdIndex is read by
 * the purchase callbacks and reset to -1 on errors. The version field is set in onCreate before
 * sendCertificationData compares it with the stored profiled version.
 */
package com.rentevo.zenonia4.skt.plus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.feelingk.iap.IAPLib;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;
import com.flurry.android.FlurryAgent;
import com.rentevo.live.PDU;
import com.rentevo.live.RentevoLiveProperty;
import com.rentevo.live.RentevoLiveUtils;
import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.NexusGLRenderer;
import com.rentevo.nexus2.NexusGLSurfaceView;
import com.rentevo.nexus2.NexusHal;
import com.rentevo.nexus2.ui.NexusSound;
import com.rentevo.nexus2.xml.NexusUtils;
import com.rentevo.nexus2.xml.NexusXmlChecker;
import com.rentevo.nexus2.xml.ProfileSender;
import com.rentevo.skelneo.ui.SkeletonUIControllerView;

public class SkeletonLauncher extends NexusGLActivity {

	//	 Cleteus IAP
    	String AID = "YOUR_IAP_AID";
		String BP_IP = null;
		int BP_Port = 0;

		
		/**
		 * A Handler built in a field initializer binds to the looper of the thread that constructs
		 * the activity, and reqestRentevoLiveLogin posts its work here.
		 */
		Handler handler = new Handler();
	    private Handler mHandler;
		
	    public static ProgressDialog dialog;
	    /**
	     * Created in onCreate, then released and set to null in onDestroy.
	     */
	    NexusXmlChecker updateChecker;
	    
		// IAP listener
		
	    IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener() {
	        // Always returns true, after forwarding the query result with code 2 for the current
	        // pIdIndex.
	        @Override
	        public Boolean onItemQueryComplete() {
	            Boolean bReturn = true;
	            Log.i("##Java##", ">>>>> onItemQueryComplete ");
				// A finished query reports 2 and a finished purchase reports 1, both on
				// NEXUS_IAP_PURCHASE_EVENT, for the product index in pIdIndex.
				Natives.handleCletEvent(NexusHal.NEXUS_IAP_PURCHASE_EVENT, 2, pIdIndex, 0);
				return bReturn;
	        }

	        @Override
	        public void onItemPurchaseComplete() {
	            Log.i("##Java##", ">>>>> onItemPurchaseComplete ");
				Natives.handleCletEvent(NexusHal.NEXUS_IAP_PURCHASE_EVENT, 1, pIdIndex, 0);
	        }

	        @Override
	        public void onWholeQuery(ItemAuth[] item) {
	        }

	        @Override
	        public void onItemUseQuery(ItemUse item) {
	        }

	        @Override
	        public void onItemAuthInfo(ItemAuthInfo item) {
	        }

	        @Override
	        public void onError(int errCode, int subErrCode) {
	            // The library's error code and sub-code are forwarded unchanged. pID is then
	            // cleared and pIdIndex set to -1, so a later dialog error or cancel reports index
	            // -1 unless something sets pIdIndex again.
	            Natives.handleCletEvent(NexusHal.NEXUS_IAP_ERROR_LOG_EVENT, errCode, subErrCode, 0);
	            pID = null;
	            pIdIndex = -1;
	        }

	        @Override
	        public void onJuminNumberDlgCancel() {
	        }

	        @Override
	        public void onDlgError() {
	            // Dialog errors are sent as NEXUS_IAP_ERROR_EVENT with -9999, and user cancels with
	            // -9998, so the native side can tell the two apart.
	            Natives.handleCletEvent(NexusHal.NEXUS_IAP_ERROR_EVENT, -9999, pIdIndex, 0);
	        }

	        @Override
	        public void onDlgPurchaseCancel() {
	            // 구매 취소 
	        	Natives.handleCletEvent(NexusHal.NEXUS_IAP_ERROR_EVENT, -9998, pIdIndex, 0);
	        }

	        public void onTokenReceive(byte[] 인증토큰) {

	        }
	    };
	    
	    //--------------------------------------------------
	    // Lifecycles
	    //--------------------------------------------------
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState){
	            // The superclass onCreate runs first, before the layout is set and any view is
	            // looked up.
	            super.onCreate(savedInstanceState);
	            
	            System.out.println("+----------------------------------------+");
	            System.out.println("|---------- SkeletonLauncher ------------|");
	            System.out.println("+----------------------------------------+");
	            
	    		setContentView(R.layout.main);
	    		// The surface comes from the layout set just above and gets its renderer at once,
	    		// before any later step touches it.
	    		glSurfaceview = (NexusGLSurfaceView)findViewById(R.id.SurfaceView01);
	    		glSurfaceview.setRenderer(new NexusGLRenderer());

	    		// These views are looked up through the static myActivity rather than this, so
	    		// that reference must already point at an activity whose layout holds titleImg and
	    		// versionTxt.
	    		setImgTitle((ImageView) NexusGLActivity.myActivity.findViewById(R.id.titleImg));
	    		setVerionView((TextView) NexusGLActivity.myActivity.findViewById(R.id.versionTxt));
	    		//=======================================================================================================================
	    		/*
	    		 * Sound SFX 31
	    		 */
	    		NexusSound.initSounds(NexusGLActivity.myActivity.getBaseContext(), 3);

	    		// Sound ids 1 to 31 map in order to raw resources s001 to s031. The sound pool is
	    		// set up by initSounds at the start of this block, so these calls must come after
	    		// it.
	    		NexusSound.addSFXSound(1, R.raw.s001);
	    		NexusSound.addSFXSound(2, R.raw.s002);
	    		NexusSound.addSFXSound(3, R.raw.s003);
	    		NexusSound.addSFXSound(4, R.raw.s004);
	    		NexusSound.addSFXSound(5, R.raw.s005);
	    		NexusSound.addSFXSound(6, R.raw.s006);
	    		NexusSound.addSFXSound(7, R.raw.s007);
	    		NexusSound.addSFXSound(8, R.raw.s008);
	    		NexusSound.addSFXSound(9, R.raw.s009);
	    		NexusSound.addSFXSound(10, R.raw.s010);
	    		
	    		NexusSound.addSFXSound(11, R.raw.s011);
	    		NexusSound.addSFXSound(12, R.raw.s012);
	    		NexusSound.addSFXSound(13, R.raw.s013);
	    		NexusSound.addSFXSound(14, R.raw.s014);
	    		NexusSound.addSFXSound(15, R.raw.s015);
	    		NexusSound.addSFXSound(16, R.raw.s016);
	    		NexusSound.addSFXSound(17, R.raw.s017);
	    		NexusSound.addSFXSound(18, R.raw.s018);
	    		NexusSound.addSFXSound(19, R.raw.s019);
	    		NexusSound.addSFXSound(20, R.raw.s020);
	    		
	    		NexusSound.addSFXSound(21, R.raw.s021);
	    		NexusSound.addSFXSound(22, R.raw.s022);
	    		NexusSound.addSFXSound(23, R.raw.s023);
	    		NexusSound.addSFXSound(24, R.raw.s024);
	    		NexusSound.addSFXSound(25, R.raw.s025);
	    		NexusSound.addSFXSound(26, R.raw.s026);
	    		NexusSound.addSFXSound(27, R.raw.s027);
	    		NexusSound.addSFXSound(28, R.raw.s028);
	    		NexusSound.addSFXSound(29, R.raw.s029);
	    		NexusSound.addSFXSound(30, R.raw.s030);
	    		
	    		NexusSound.addSFXSound(31, R.raw.s031);
	    		//=======================================================================================================================
	    		

	    		//---------------------------------------
	    		// IAP
	    		//---------------------------------------
	            mHandler = new Handler();
	            // Registering mClientListener here is what routes every purchase result, error and
	            // dialog callback above to the native side.
	            initializeIAPLib(mClientListener, AID, BP_IP, BP_Port);
	            //---------------------------------------
	            // get app version
	            //---------------------------------------
	    		try {
	    			// versionName from the package manifest becomes the version shown and compared
	    			// later. If the package lookup fails, "1.0.0" is used instead. The text view
	    			// is updated only when setVerionView left txtVersion non-null.
	    			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
	    			if(txtVersion != null)
	    				txtVersion.setText(version);
	    		} catch (PackageManager.NameNotFoundException e) {
	    			version = "1.0.0";
	    		}
	    		
	    		// The overlay view is found in the layout and handed to Natives as its UI
	    		// listener.
	    		uiViewControll = (SkeletonUIControllerView)findViewById(R.id.UIView01);
	    		Natives.setUIListener(uiViewControll);
	    		
				// Fills the inherited metrics object with the default display's size and density.
				this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    		// The checker gets two URLs through execute, and onDestroy calls releaseAll on it.
	    		updateChecker = new NexusXmlChecker(this);
	    		updateChecker .execute("http://www.publisher.example/preload/ad.php?area=kr&pc=SKT",
	    				"http://www.publisher.example/preload/ad_time.php?area=kr");

	    		// Game info is set before the profile step that follows.
	    		RentevoLiveProperty.setGameInfo(18708, PDU.GVL_MARKET_SKT, PDU.GVL_SALE_ANDROID_REGULAR);
	    		// This stays last because it compares the version read above with the stored one.
	    		sendCertificationData();

	    }


	    @Override
	    protected void onStart() {
	    	super.onStart();
	    	
	    	System.out.println("+-----------------------------");
            System.out.println("| onStart()" );
            System.out.println("+-----------------------------");
    		// Starts the analytics session; onStop ends it with onEndSession, so each visible
    		// period is one session.
    		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	    }

	    
	    @Override
	    protected void onStop() {
	    	super.onStop();
	        System.out.println("+-----------------------------");
            System.out.println("| onStop()" );
            System.out.println("+-----------------------------");
            // Library logging is switched off before the session is closed.
            FlurryAgent.setLogEnabled(false);
    		FlurryAgent.onEndSession(this);
	    }
	    
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	
	    	//-----------------------------
	    	// updateChecker
	    	//-----------------------------
	    	if(updateChecker != null){
	    		// Nulling the field after releaseAll means a repeated destroy path skips the
	    		// release.
	    		updateChecker.releaseAll();
	    		updateChecker = null;
	    	}
	    }

	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Both volume keys change the music stream, show the system volume UI and are
	        // consumed. Back is only logged and consumed, so it never closes the activity. Every
	        // other key goes to the superclass.
	        AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	        switch (keyCode) {
	        	case KeyEvent.KEYCODE_VOLUME_UP:
	        		audio.adjustStreamVolume(
		    				AudioManager.STREAM_MUSIC,
		    				AudioManager.ADJUST_RAISE,
		    				AudioManager.FLAG_SHOW_UI);
	        		return true;
	        	case KeyEvent.KEYCODE_VOLUME_DOWN:
	        		audio.adjustStreamVolume(
		    				AudioManager.STREAM_MUSIC,
		    				AudioManager.ADJUST_LOWER,
		    				AudioManager.FLAG_SHOW_UI);
	        		return true;
	        	case KeyEvent.KEYCODE_BACK:
	        		System.out.println("ZenoniaLauncher onKeyDown...."
							+ "keyCode = "
							+ keyCode + " : " + event);
	        		return true;
	        }
	       	return super.onKeyDown(keyCode, event);
	    }    

	    
	    
	   	// Sends the profile once, or again when the app version is newer than the profiled one
		public void sendCertificationData(){
			// When no flag is stored, the defaults are false and "0.0.0". With those defaults the
			// first launch always takes the send branch.
			SharedPreferences settingsLicense = getSharedPreferences(NexusUtils.PREFS_NAME, MODE_PRIVATE);
			String _profiledVersion = settingsLicense.getString(NexusUtils.STR_VERSION, "0.0.0");
					
			// The profile is sent when none was ever sent, or when the version is newer than the
			// stored one, compared part by part, so "1.10.0" is newer than "1.9.0".
			if(settingsLicense.getBoolean(NexusUtils.STR_PROFILED, false) == false
				|| ProfileSender.compareVersion(version, _profiledVersion) > 0){

				System.out.println("+--------------------------");
	            System.out.println("| SkeletonLauncher " );
	            System.out.println("| SendCertificationData in Background " );
	            System.out.println("+--------------------------");

				// The saved phone number, the device model and the current version go into the
				// profile, along with a fixed byte argument.
				ProfileSender sendProfile = new ProfileSender();
				sendProfile.setProfileData(
						this,
						NexusUtils.getSavedPhoneNumber(this),
						Build.MODEL,
						version,
						(byte)1);
				// The sender runs in the background.
				sendProfile.execute(ProfileSender.TYPE_AUTHENTICATION_BACKGROUND);
			}
	    }
	    
	    /**
	     * Shows a long toast. Toast.makeText needs a thread with a looper, so calls should come
	     * from the UI thread.
	     */
	    public void ShowToast(Context context, String str)
		{
	    	Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
	    	toast.show();
		}
		
		@Override
		public byte[] getRentevoLiveID() {

			// A missing saved ID becomes "none", so the caller always gets a non-empty array.
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			String rtn = RentevoLiveUtils.getSavedId(this);
			
			if(rtn == null)
				rtn = "none";
			
			return rtn.getBytes();
		}
		
		
		@Override
		public byte[] getRentevoLivePW() {

			// The password is read the same way as the ID: null becomes "none" before it is
			// encoded.
			String rtn = RentevoLiveUtils.getSavedPass(this);
			
			if(rtn == null)
				rtn = "none";
			
			return rtn.getBytes();
		}


		@Override
		public int isRentevoLiveLogined() {
			
			String _id = RentevoLiveUtils.getSavedId(this);
			
			// Reports logged in when an ID is saved; the saved password is not checked.
			return _id == null?NexusHal.RENTEVO_LIVE_NEED_LOGIN:NexusHal.RENTEVO_LIVE_LOGINED;
		}


		@Override
		public void reqestRentevoLiveLogin() {

	        System.out.println("+-------------------------------");
	        System.out.println("|      requesRentevoLiveLogin     "  );
	        System.out.println("+-------------------------------");

			// The login request is posted to handler, so the login flow starts on that handler's
			// looper thread, whichever thread called this method.
			handler.post(new Runnable(){
				@Override
				public void run(){
				
					RentevoLiveUtils.requesRentevoLiveLogin(SkeletonLauncher.this,
						new RentevoLiveUtils.RentevoLiveEventListener() {
							
							@Override
							public void onEvent(int _eventParam) {
		        		        System.out.println("+-------------------------------");
		        		        System.out.println("|      requesRentevoLiveLogin NEXUS_RENTEVO_LIVE_EVENT   " + _eventParam    );
		        		        System.out.println("+-------------------------------");
		        		        
								// Any of these five results ends the attempt, so the native
								// loading dialog is hidden. Other event values leave it showing.
								// Every event, including these five, is still forwarded below as
								// NEXUS_RENTEVO_LIVE_EVENT with its value.
								switch(_eventParam) {
									case RentevoLiveUtils.EVENT_DIALOG_CLOSED:
									case RentevoLiveUtils.EVENT_LOGIN_REFUSED:
									case RentevoLiveUtils.EVENT_NETWORK_ERROR:
									case RentevoLiveUtils.EVENT_LOGIN_ERROR:
									case RentevoLiveUtils.EVENT_LOGINED:
										Natives.hideLoadingDialog();
									break;
								}
						
								Natives.handleCletEvent(NexusHal.NEXUS_RENTEVO_LIVE_EVENT, _eventParam, 0, 0);
							}
						});
				}
			});
		}
}
