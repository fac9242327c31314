/*
 * Tests the terms frame that DRMLicensing shows once a licence is granted. With the certification
 * server down, agreeing ends in the network-error text. With it up, the terms link opens a dialog,
 * and the agree button is enabled only after check1 is ticked. The first send stores profile prefs
 * and asks about SMS, and confirming starts SkeletonLauncher. launchFrame opens the activity
 * behind a refused licence, then calls showCertificationFrame itself.
 */
package com.rentevo.zenonia4.skt.plus;

import static com.rentevo.live.LiveTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.skt.arm.aidl.IArmService;
import com.skt.arm.aidl.RefusingArmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.CertificationServer;

@RunWith(RobolectricTestRunner.class)
public class DRMLicensingTermsTest {

	/** Launches behind the refused licence, then starts the frame as a granted licence does. */
	private DRMLicensing launchFrame() {
		DRMLicensing act = Robolectric.setupActivity(DRMLicensing.class);
		// The refused-licence dialog is checked first, so the frame that follows is known to come
		// from the direct call.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("(14)"));
		act.showCertificationFrame();
		assertTrue(act.findViewById(R.id.CertificationFrame).isShown());
		return act;
	}

	private void click(DRMLicensing act, int id) {
		View view = act.findViewById(id);
		// isShown needs the view and all its parents visible, so clicking a control on a hidden
		// frame fails the test instead of passing silently.
		assertTrue(view.isShown());
		view.performClick();
	}

	@Test
	public void termsFrameSendsProfileAndSmsAgreement() throws Exception {
		System.setProperty("cert.server.host", "127.0.0.1");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IArmService.class.getName()), new ComponentName("com.skt.arm", "ArmService"), new RefusingArmService());
		// The server keeps SMS agreements in memory for the whole JVM, even across stop. This
		// number differs from SkeletonLauncherProfileTest's, so it has not agreed when the first
		// send below expects the SMS question.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("01077770002");

		// The server is down: the network error text.
		CertificationServer.stop();
		DRMLicensing down = launchFrame();
		click(down, R.id.check1);
		click(down, R.id.CertifiYes);
		TextView downMsg = down.findViewById(R.id.certifiConfirmText);
		// The send answers in the background, so the text is polled rather than asserted at once.
		waitFor(() -> downMsg.isShown() && downMsg.getText().toString().startsWith("네트워크 에러"));

		// The server restarts on the same ports, and a fresh activity is used for the rest of the
		// test.
		CertificationServer.ensureStarted();
		DRMLicensing act = launchFrame();
		click(act, R.id.CertifiYes1);
		assertEquals("약관 동의", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Agree stays disabled until the check box is ticked.
		assertFalse(act.findViewById(R.id.CertifiYes).isEnabled());
		click(act, R.id.check1);
		assertTrue(act.findViewById(R.id.CertifiYes).isEnabled());

		// First send: the number has not agreed to SMS, so the SMS question comes.
		click(act, R.id.CertifiYes);
		// The server answers the auth command with isSms 0 for a number that has not agreed, which
		// brings up the SMS question. The profile prefs are written by then.
		waitFor(() -> act.findViewById(R.id.smsSelectLayout).isShown());
		SharedPreferences prefs = act.getSharedPreferences("MyPrefsFile", 0);
		assertTrue(prefs.getBoolean("profiled", false));
		// The app's default version name under Robolectric is 1.0.0, so that is what gets
		// recorded.
		assertEquals("1.0.0", prefs.getString("profilVersion", null));

		// Yes sends the agreement command; the server stores the number and acknowledges, and the
		// confirmation text follows.
		click(act, R.id.SmsYes);
		TextView msg = act.findViewById(R.id.certifiConfirmText);
		waitFor(() -> msg.isShown() && msg.getText().toString().startsWith("감사합니다"));

		click(act, R.id.ConfirmOk);
		assertEquals(SkeletonLauncher.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}
}
