/*
 * Tests the live-service launcher. Tapping the splash opens the login dialog only while a network
 * is active, and back finishes the activity. An auto login the server refuses leaves the stored
 * user seq unchanged. Live test support starts before each test, and the shared PDU manager is
 * released after it.
 */
package com.rentevo.skelneo.skt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.rentevo.live.LiveTestSupport;
import com.rentevo.live.NetworkPduManager;
import com.rentevo.live.PDU;
import com.rentevo.live.RentevoLiveLoginDialog;
import com.rentevo.live.RentevoLiveProperty;
import com.rentevo.live.RentevoLiveUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveSkeletonLauncherTest {

	@Before
	public void setUp() throws Exception {
		LiveTestSupport.start();
	}

	@After
	public void tearDown() {
		NetworkPduManager.release();
	}

	@Test
	public void splashTapOpensLoginOnlyWithNetworkAndBackFinishes() {
		LiveSkeletonLauncher activity = Robolectric.buildActivity(LiveSkeletonLauncher.class).setup().get();
		View splash = activity.findViewById(R.id.defaultImg);

		splash.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RentevoLiveLoginDialog);
		assertTrue(dialog.isShowing());
		dialog.dismiss();

		// With no active network, the second tap must show no dialog. The shown-dialog count stays
		// at 1 because the first, dismissed dialog is still counted.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		splash.performClick();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// Back is consumed (true), and here it ends the activity, unlike SkeletonLauncher, which
		// stays open on back.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRefusedAutoLoginKeepsTheUserSeq() {
		LiveSkeletonLauncher activity = Robolectric.buildActivity(LiveSkeletonLauncher.class).setup().get();
		// The session name is made unique per run and is never joined in this test, so the auto
		// login started by the tap is expected to be refused.
		RentevoLiveUtils.saveSession(activity, "n" + LiveTestSupport.unique(), "pass1");
		// Seq 7 is set first so the test can see whether the refusal overwrites it.
		RentevoLiveProperty.setUserSeq(7);
		activity.findViewById(R.id.defaultImg).performClick();
		// A one-element array lets the lambda record the answer; 0 means no answer yet.
		final int[] ack = { 0 };
		// queued behind the auto login, so its answer comes after the login's
		NetworkPduManager.shared().startTransaction(new PDU.CheckUserId("nobody"), (a, pdu) -> ack[0] = a);
		// Once this later transaction has its answer, the login's answer has already been handled,
		// so the seq can be read.
		LiveTestSupport.waitFor(() -> ack[0] != 0);
		assertEquals(7, RentevoLiveProperty.getUserSeq());
	}
}
