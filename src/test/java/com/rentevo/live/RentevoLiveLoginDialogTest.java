/*
 * Drives the live-service login dialog through Robolectric. Tapping the launcher's splash image
 * opens the dialog, the helpers type into fields and click buttons by id, and results are read
 * from the latest alert or toast, the dialog state, and the saved id and password. A local server
 * started by LiveTestSupport answers the requests, so checks that depend on a reply wait with
 * waitFor instead of asserting at once. The cases cover login with field and password checks,
 * registration using the device's number or SMS certification, cancelling with back, and password
 * recovery.
 */
package com.rentevo.live;

import static com.rentevo.live.LiveTestSupport.unique;
import static com.rentevo.live.LiveTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rentevo.skelneo.skt.LiveSkeletonLauncher;
import com.rentevo.skelneo.skt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.LiveGameServer;

@RunWith(RobolectricTestRunner.class)
public class RentevoLiveLoginDialogTest {

	/**
	 * Rebuilt for each test; it holds the splash image and the preferences the saved-credential
	 * checks read.
	 */
	LiveSkeletonLauncher activity;
	/**
	 * Set by tapSplash; the helpers below look views up in it.
	 */
	RentevoLiveLoginDialog dialog;

	@Before
	public void setUp() throws Exception {
		LiveTestSupport.start();
		activity = Robolectric.buildActivity(LiveSkeletonLauncher.class).setup().get();
	}

	@After
	public void tearDown() {
		NetworkPduManager.release();
	}

	private void tapSplash() {
		activity.findViewById(R.id.defaultImg).performClick();
		// The cast assumes the latest dialog is the one the tap opened.
		dialog = (RentevoLiveLoginDialog) ShadowDialog.getLatestDialog();
	}

	private void type(int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	private void click(int id) {
		dialog.findViewById(id).performClick();
	}

	private String latestAlert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Null while no alert has appeared, so waitFor conditions that compare a string resource
		// against it simply stay false until one shows.
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	private String string(int id) {
		return activity.getString(id);
	}

	@Test
	public void loginChecksFieldsAndPasswordThenSavesTheSession() {
		String id = "u" + unique();
		// The account is created on the server first, and join must report 1 for that to count as
		// done.
		assertEquals(1, LiveTestSupport.join(id, "pass1", id + "@mail.example", "010" + unique().substring(1)));
		tapSplash();

		click(R.id.login_login_button);
		// With the id field empty, the request-id alert appears right after the click with no
		// wait, so the check happens before any request is sent.
		assertEquals(string(R.string.live_request_id), latestAlert());

		type(R.id.editText_login_id, id);
		type(R.id.editText_login_password, "wrong1");
		click(R.id.login_login_button);
		// The wrong password goes to the server; the dialog has to stay open afterwards.
		waitFor(() -> string(R.string.live_error_wrong_password).equals(latestAlert()));
		assertTrue(dialog.isShowing());

		type(R.id.editText_login_password, "pass1");
		click(R.id.login_login_button);
		// The correct password closes the dialog and only then are the id and password saved.
		waitFor(() -> !dialog.isShowing());
		assertTrue(dialog.IsLoginSuccss());
		assertEquals(id, RentevoLiveUtils.getSavedId(activity));
		assertEquals("pass1", RentevoLiveUtils.getSavedPass(activity));
	}

	@Test
	public void registerWithTheDevicesNumberThenTheNextTapLogsInAgain() {
		String phone = "010" + unique().substring(1);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The line number is set before the dialog opens, so the register form fills in that
		// number and locks it against touch editing.
		shadowOf(tm).setLine1Number(phone);
		String id = "d" + unique();
		tapSplash();
		click(R.id.login_signup_button);
		TextView phoneField = (TextView) dialog.findViewById(R.id.editText_register_phone);
		assertEquals(phone, phoneField.getText().toString());
		assertFalse(phoneField.isFocusableInTouchMode());

		type(R.id.editText_register_id, id);
		type(R.id.editText_register_password, "pw1234");
		type(R.id.editText_register_email, id + "@mail.example");
		click(R.id.toggleButton_auto_addon);
		click(R.id.register_ok_button);
		waitFor(() -> !dialog.isShowing());
		assertTrue(dialog.IsLoginSuccss());
		assertEquals(id, RentevoLiveUtils.getSavedId(activity));
		int seq = RentevoLiveProperty.getUserSeq();
		assertTrue(seq > 0);

		// After the user sequence is cleared, another tap opens no new dialog, because the latest
		// dialog is unchanged, yet the sequence comes back to its earlier value, so the saved
		// account logs in again without the form.
		RentevoLiveProperty.setUserSeq(0);
		Dialog shown = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.defaultImg).performClick();
		assertSame(shown, ShadowDialog.getLatestDialog());
		waitFor(() -> RentevoLiveProperty.getUserSeq() == seq);
	}

	@Test
	public void registerWithSmsCertification() {
		String id = "s" + unique();
		String phone = "011" + unique().substring(1);
		tapSplash();
		click(R.id.login_signup_button);
		type(R.id.editText_register_id, id);
		type(R.id.editText_register_password, "pw1234");
		type(R.id.editText_register_email, id + "@mail.example");
		type(R.id.editText_register_phone, phone);
		click(R.id.toggleButton_auto_addon);
		click(R.id.register_ok_button);
		// A number typed by hand, not read from the device, moves the dialog to the certification
		// state with its menu shown.
		waitFor(() -> dialog.getState() == RentevoLiveLoginDialog.MENU_STATE_CERTIFICATION);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.cert_menu).getVisibility());

		// One more than the code the server sent to this phone is a wrong code, and the server
		// rejects it.
		type(R.id.editText_cert_number, String.valueOf(LiveGameServer.smsSentTo(phone) + 1));
		click(R.id.cert_ok_button);
		waitFor(() -> string(R.string.live_error_wrong_authnum).equals(latestAlert()));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		type(R.id.editText_cert_number, "12345678901");
		click(R.id.cert_ok_button);
		// The 11-digit entry brings a new alert straight after the click with no wait, so it is
		// rejected before any request is made.
		assertNotSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(string(R.string.live_error_wrong_authnum), latestAlert());

		// Entering exactly the code the server sent completes registration and logs in, saving the
		// typed password.
		type(R.id.editText_cert_number, String.valueOf(LiveGameServer.smsSentTo(phone)));
		click(R.id.cert_ok_button);
		waitFor(() -> !dialog.isShowing());
		assertTrue(dialog.IsLoginSuccss());
		assertEquals("pw1234", RentevoLiveUtils.getSavedPass(activity));
	}

	@Test
	public void backOnTheLoginProgressCancelsTheRequestAndItsTimeout() {
		tapSplash();
		type(R.id.editText_login_id, "nobody1");
		type(R.id.editText_login_password, "pass1");
		click(R.id.login_login_button);
		// The login click leaves a progress dialog as the latest one; back pressed and released on
		// it must cancel the request, and the timeout timer is null right after.
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNull(dialog.mTimeOutTimer);
	}

	@Test
	public void forgotPasswordKnownAndUnknownEmailThenClose() {
		String id = "f" + unique();
		assertEquals(1, LiveTestSupport.join(id, "pass1", id + "@mail.example", "016" + unique().substring(1)));
		tapSplash();
		click(R.id.login_forgotpw_button);
		type(R.id.editText_forgotpw_email, "x" + id + "@mail.example");
		click(R.id.forgotpw_ok_button);
		// An address with an extra leading character is unknown to the server, which gives the
		// not-found alert.
		waitFor(() -> string(R.string.live_error_notfound_email).equals(latestAlert()));

		type(R.id.editText_forgotpw_email, id + "@mail.example");
		click(R.id.forgotpw_ok_button);
		waitFor(() -> string(R.string.live_send_password_email).equals(ShadowToast.getTextOfLatestToast()));
		// A known address shows the sent toast and returns the dialog to the login menu.
		assertEquals(RentevoLiveLoginDialog.MENU_STATE_LOGIN, dialog.getState());

		click(R.id.login_right_button);
		// Closing from the right button counts as no login and saves no id.
		assertFalse(dialog.isShowing());
		assertFalse(dialog.IsLoginSuccss());
		assertNull(RentevoLiveUtils.getSavedId(activity));
	}
}
