package com.rentevo.zenonia4.skt.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.skt.arm.aidl.IArmService;
import com.skt.arm.aidl.RefusingArmService;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.CertificationServer;

@RunWith(RobolectricTestRunner.class)
public class DRMLicensingTermsTest {

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void termsFrameSendsProfileAndSmsAgreement() throws Exception {
		CertificationServer.ensureStarted();
		System.setProperty("cert.server.host", "127.0.0.1");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IArmService.class.getName()), new ComponentName("com.skt.arm", "ArmService"), new RefusingArmService());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("01077770002");
		DRMLicensing act = Robolectric.setupActivity(DRMLicensing.class);
		Button yes = act.findViewById(R.id.CertifiYes);
		TextView msg = act.findViewById(R.id.certifiConfirmText);
		View sms = act.findViewById(R.id.smsSelectLayout);

		act.findViewById(R.id.CertifiYes1).performClick();
		assertEquals("약관 동의", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(yes.isEnabled());
		act.findViewById(R.id.check1).performClick();
		assertTrue(yes.isEnabled());

		act.findViewById(R.id.closeCancel).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.certifiSelectLayout).getVisibility());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.gameCloseLayout).getVisibility());

		// The server is down: the network error text.
		CertificationServer.stop();
		yes.performClick();
		waitFor(() -> msg.getText().toString().startsWith("네트워크 에러"));
		CertificationServer.ensureStarted();

		// First send: the number has not agreed to SMS, so the SMS question comes.
		yes.performClick();
		waitFor(() -> sms.getVisibility() == View.VISIBLE);
		SharedPreferences prefs = act.getSharedPreferences("MyPrefsFile", 0);
		assertTrue(prefs.getBoolean("profiled", false));
		assertEquals("1.0.0", prefs.getString("profilVersion", null));

		act.findViewById(R.id.SmsYes).performClick();
		waitFor(() -> msg.getText().toString().startsWith("감사합니다"));

		// Sent again for the same number: the server knows the agreement, thank-you directly.
		prefs.edit().remove("profiled").commit();
		msg.setText("");
		yes.performClick();
		waitFor(() -> msg.getText().toString().startsWith("감사합니다"));
		assertEquals(View.INVISIBLE, sms.getVisibility());

		act.findViewById(R.id.ConfirmOk).performClick();
		assertEquals(SkeletonLauncher.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}
}
