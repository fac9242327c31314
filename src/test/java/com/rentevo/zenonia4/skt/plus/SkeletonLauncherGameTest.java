/*
 * Tests the game activity against the recording Natives. Start registers the activity and its UI
 * view, shows the version, and opens a Flurry session that pause-then-stop ends. Purchases come
 * back as events through IAPLib. UI statuses switch views. Keys and touches become engine events,
 * and a status sent from another thread is applied only once the main looper runs. Each test
 * starts with events cleared after setup, and IAPLib's static paid flag is reset after each test.
 */
package com.rentevo.zenonia4.skt.plus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.feelingk.iap.IAPLib;
import com.flurry.android.FlurryAgent;
import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.skelneo.ui.SkeletonUIControllerView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SkeletonLauncherGameTest {

	/**
	 * The controller is kept so a test can drive pause and stop later.
	 */
	private ActivityController<SkeletonLauncher> controller;
	private SkeletonLauncher game;

	@Before
	public void start() {
		System.setProperty("cert.server.host", "127.0.0.1");
		controller = Robolectric.buildActivity(SkeletonLauncher.class).setup();
		game = controller.get();
		idle();
		// Cleared after setup, so sent() sees only events the test itself caused.
		Natives.events.clear();
	}

	@After
	public void unpaid() {
		// paid is static and would carry into later tests, which expect unpaid answers.
		IAPLib.setPaid(false);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean sent(int... event) {
		// Matches a whole event: sent(33, -9998, 3, 0) is true only for type 33 with params -9998,
		// 3 and 0, in that order.
		return Natives.events.stream().anyMatch(e -> Arrays.equals(e, event));
	}

	private boolean key(int action, int code) {
		return game.dispatchKeyEvent(new KeyEvent(action, code));
	}

	@Test
	public void startSetsUpTheGameAndStopEndsTheSession() {
		assertSame(game, NexusGLActivity.myActivity);
		assertSame(game.findViewById(R.id.UIView01), Natives.uiListener);
		assertEquals(game.version, ((TextView) game.findViewById(R.id.versionTxt)).getText().toString());
		assertNotNull(game.version);
		assertTrue(FlurryAgent.isSessionActive());
		// Back is consumed but, unlike LiveSkeletonLauncher, does not finish the activity.
		assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(game.isFinishing());
		controller.pause().stop();
		assertFalse(FlurryAgent.isSessionActive());
		assertTrue(NexusGLActivity.mPause);
	}

	@Test
	public void purchaseFromTheEngineIsAnsweredUnpaidUnlessPaid() {
		// Unpaid, the purchase comes back as a dialog cancel, seen as event 33 carrying -9998 and
		// product index 3.
		game.requestItemPurchase(3, "0910012345");
		assertTrue(sent(33, -9998, 3, 0));
		IAPLib.setPaid(true);
		// Paid, the purchase completes, seen as event 32 carrying 1 and index 4.
		game.requestItemPurchase(4, "0910012346");
		assertTrue(sent(32, 1, 4, 0));
		// An empty product id is a billing error: event 35, and the pending product is cleared
		game.requestItemPurchase(5, "");
		assertTrue(sent(35, IAPLib.ERROR_NOT_READY, 0, 0));
		// After the error, the pending index is -1 and the product id is null.
		assertEquals(-1, game.pIdIndex);
		assertNull(game.pID);
	}

	@Test
	public void uiControllerFollowsTheEngineAndSendsInput() {
		SkeletonUIControllerView ui = (SkeletonUIControllerView) Natives.uiListener;
		ui.OnUIStatusChange(SkeletonUIControllerView.UI_STATUS_LOGO);
		// Asserted without idle: on the main thread the logo status hides the splash at once.
		assertEquals(View.INVISIBLE, game.findViewById(R.id.defaultImg).getVisibility());
		// loadingHidden is static and never reset, so the test checks the increase from this
		// reading.
		int hidden = Natives.loadingHidden;
		ui.OnUIStatusChange(SkeletonUIControllerView.UI_STATUS_EDIT_MY_INPUT_VISIBLE);
		// The edit field's change is posted, so the looper is idled before it is checked.
		idle();
		View text = game.findViewById(R.id.text_edit);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertTrue(text.isEnabled());
		assertEquals(hidden + 1, Natives.loadingHidden);
		ui.OnUIStatusChange(SkeletonUIControllerView.UI_STATUS_FULLTOUCH);
		idle();
		assertEquals(View.INVISIBLE, text.getVisibility());

		// Keys reach the engine through the renderer as HAL codes, press 2 and release 3
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5);
		// Up's press and release both carry -1, and key 5 carries 53.
		assertTrue(sent(2, -1, 0, 0) && sent(3, -1, 0, 0) && sent(2, 53, 0, 0));

		// Touches become pointer events
		long t = SystemClock.uptimeMillis();
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state.
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 30, 40, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 30, 40, 0));
		// Down, move and up arrive as types 23, 25 and 24, each carrying the touch's x and y.
		assertTrue(sent(23, 10, 20, 0) && sent(25, 30, 40, 0) && sent(24, 30, 40, 0));

		ui.OnUIStatusChange(SkeletonUIControllerView.UI_STATUS_EXIT);
		assertTrue(game.isFinishing());
		Natives.events.clear();
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 10, 20, 0));
		// After exit, a touch sends nothing.
		assertTrue(Natives.events.isEmpty());
	}

	@Test
	public void keyRules() {
		// Back goes to the engine on its first press only; other keys on every repeat
		game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STAR, 1));
		assertFalse(sent(2, -16, 0, 0));
		assertTrue(sent(2, 42, 0, 0));
		// The volume keys are the game's own
		assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
	}

	@Test
	public void statusFromTheEngineThreadIsAppliedOnTheUiThread() throws Exception {
		View splash = game.findViewById(R.id.defaultImg);
		// A status sent from a non-UI thread is posted, so the splash is still visible after join
		// and hides only after idle().
		Thread engine = new Thread(() -> Natives.uiListener.OnUIStatusChange(SkeletonUIControllerView.UI_STATUS_LOGO));
		engine.start();
		engine.join();
		assertEquals(View.VISIBLE, splash.getVisibility());
		idle();
		assertEquals(View.INVISIBLE, splash.getVisibility());
	}
}
