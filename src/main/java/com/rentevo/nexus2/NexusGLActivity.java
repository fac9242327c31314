package com.rentevo.nexus2;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.feelingk.iap.IAPLib;
import com.rentevo.nexus2.sensor.NexusSensor;
import com.rentevo.nexus2.ui.NeoUIControllerView;
import com.rentevo.nexus2.xml.NexusUtils;

/**
 * Base of the game activity that hosts the native engine: it keeps the views and values the engine
 * reads, joins the UI controller, touch and sensor parts to the activity, and carries the engine's
 * calls into Java.
 */
public abstract class NexusGLActivity extends Activity {

	/**
	 * Statics let the engine and the views reach the current activity and its controller; a
	 * subclass sets uiViewControll before onPostCreate runs.
	 */
	public static NexusGLActivity myActivity = null;
	public static NeoUIControllerView uiViewControll = null;
	/**
	 * True while the activity is paused; NexusUtils.GetFileFromHttp downloads nothing then.
	 */
	public static boolean mPause = false;

	public NexusGLSurfaceView glSurfaceview;
	public ImageView imgTitle;
	public TextView txtVersion;
	public String version;
	public DisplayMetrics metrics = new DisplayMetrics();

	// The product being bought and its index, reported by the IAP listener
	public String pID = null;
	/**
	 * -1 until a purchase is requested.
	 */
	public int pIdIndex = -1;

	public NexusTouch nexusTouch;
	public NexusSensor nexusSensor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myActivity = this;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The subclass has set its layout and registered its UI controller by now; the controller,
		// the touch and the sensor parts look up their views in that layout.
		if (uiViewControll != null) {
			uiViewControll.onInitialize();
			uiViewControll.requestFocus();
		}
		// Built after the controller has initialized, since both look up views in the layout set
		// by then.
		nexusTouch = new NexusTouch(this);
		nexusSensor = new NexusSensor(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPause = true;
		// Each part is checked for null, since a subclass may set no surface and a pause may come
		// before onPostCreate.
		if (glSurfaceview != null)
			glSurfaceview.onPause();
		if (nexusSensor != null)
			nexusSensor.StopAllListener();
		// A download under way is given up; GetFileFromHttp then returns ERROR_FAIL.
		if (NexusUtils.mThread != null)
			NexusUtils.mThread.pauseWork();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPause = false;
		if (glSurfaceview != null)
			glSurfaceview.onResume();
		if (nexusSensor != null)
			nexusSensor.StartAllListener();
		if (NexusUtils.mThread != null)
			NexusUtils.mThread.resumeWork();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only if no newer activity has taken its place, so an older instance's
		// late destroy leaves the newer one set.
		if (myActivity == this)
			myActivity = null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture and fling detection as well as to the views.
		if (nexusTouch != null)
			NexusTouch.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public void setImgTitle(ImageView img) {
		imgTitle = img;
	}

	public void setVerionView(TextView txt) {
		txtVersion = txt;
	}

	public void initializeIAPLib(IAPLib.OnClientListener listener, String aid, String bpIp, int bpPort) {
		IAPLib.init(this, listener, aid, bpIp, bpPort);
	}

	/**
	 * The engine buys the item at index with the store's product id; the IAP listener answers.
	 */
	public void requestItemPurchase(final int index, final String productId) {
		// Runs on the UI thread, since the engine calls from its own; pID and pIdIndex are set
		// before the request so the listener can read them.
		runOnUiThread(new Runnable() {
			public void run() {
				pIdIndex = index;
				pID = productId;
				IAPLib.sendItemPurchase(pID);
			}
		});
	}

	public void finishApp() {
		System.out.println("NexusGLActivity finishApp");
		finish();
	}

	/**
	 * Subclasses supply the Live account and login state the engine asks for.
	 */
	public abstract byte[] getRentevoLiveID();

	public abstract byte[] getRentevoLivePW();

	public abstract int isRentevoLiveLogined();

	public abstract void reqestRentevoLiveLogin();
}
