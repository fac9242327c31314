/*
 * Tests how the game answers the engine's login request. With no saved session it reports "none"
 * as id and password and not logged in, and shows the login dialog. The dialog's right button
 * sends event 36 with -4369. After joining and saving a session, a request goes straight to the
 * server and returns 32, and a wrong saved password returns -16. Each request also hides a loading
 * dialog once.
 */
package com.rentevo.zenonia4.skt.plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.rentevo.live.LiveTestSupport;
import com.rentevo.live.NetworkPduManager;
import com.rentevo.live.RentevoLiveLoginDialog;
import com.rentevo.live.RentevoLiveUtils;
import com.rentevo.nexus2.Natives;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SkeletonLauncherLiveTest {

	@Before
	public void setUp() throws Exception {
		System.setProperty("cert.server.host", "127.0.0.1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LiveTestSupport.start();
	}

	@After
	public void tearDown() {
		NetworkPduManager.release();
	}

	/**
	 * Walks all recorded events and keeps the last one of type 36, or null if there is none.
	 */
	private int[] lastLiveEvent() {
		int[] last = null;
		for (int[] e : Natives.events)
			if (e[0] == 36)
				last = e;
		return last;
	}

	@Test
	public void engineLoginRequestUsesTheDialogThenTheSavedSession() {
		SkeletonLauncher activity = Robolectric.buildActivity(SkeletonLauncher.class).setup().get();
		assertArrayEquals("none".getBytes(), activity.getRentevoLiveID());
		assertArrayEquals("none".getBytes(), activity.getRentevoLivePW());
		assertEquals(0, activity.isRentevoLiveLogined());
		Natives.events.clear();
		// loadingHidden is static, so later checks count from this reading.
		int hidden = Natives.loadingHidden;

		activity.reqestRentevoLiveLogin();
		// The dialog is shown through the looper, so it is idled before the dialog is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		RentevoLiveLoginDialog dialog = (RentevoLiveLoginDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(com.rentevo.skelneo.skt.R.id.login_right_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new int[] { 36, -4369, 0, 0 }, lastLiveEvent());
		assertEquals(hidden + 1, Natives.loadingHidden);

		String id = "e" + LiveTestSupport.unique();
		// join returns 1 when the account is made. The phone is built from the id: for id "e123",
		// "018" + "23" gives "01823".
		assertEquals(1, LiveTestSupport.join(id, "pass1", id + "@mail.example", "018" + id.substring(2)));
		// With a saved session the id and logged-in state change at once, and the next request
		// shows no dialog.
		RentevoLiveUtils.saveSession(activity, id, "pass1");
		assertArrayEquals(id.getBytes(), activity.getRentevoLiveID());
		assertEquals(1, activity.isRentevoLiveLogined());
		activity.reqestRentevoLiveLogin();
		// Polls until the latest type-36 event no longer carries the previous answer.
		LiveTestSupport.waitFor(() -> lastLiveEvent()[1] != -4369);
		assertArrayEquals(new int[] { 36, 32, 0, 0 }, lastLiveEvent());
		// A second request means a second hide.
		assertEquals(hidden + 2, Natives.loadingHidden);

		// Same id with a wrong password: the request goes to the server again and comes back -16.
		RentevoLiveUtils.saveSession(activity, id, "wrong1");
		activity.reqestRentevoLiveLogin();
		LiveTestSupport.waitFor(() -> lastLiveEvent()[1] != 32);
		assertArrayEquals(new int[] { 36, -16, 0, 0 }, lastLiveEvent());
	}
}
