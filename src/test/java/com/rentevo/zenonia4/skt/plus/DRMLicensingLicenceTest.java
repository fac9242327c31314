/*
 * Tests DRMLicensing's licence check at start. When IArmService binds to RefusingArmService, the
 * error dialog's message ends in "(14)", and OK finishes the activity without starting another.
 * When the service can't be bound, a fixed message is shown. The phone-state permission is granted
 * before every launch.
 */
package com.rentevo.zenonia4.skt.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.skt.arm.aidl.IArmService;
import com.skt.arm.aidl.RefusingArmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DRMLicensingLicenceTest {

	@Before
	public void grantPhoneState() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	private DRMLicensing launch() {
		// setup() runs the activity through resume. idle() then runs the work posted to the main
		// looper, such as the service-connection callback, before the dialog is read.
		DRMLicensing activity = Robolectric.buildActivity(DRMLicensing.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void refusedLicenceShowsItsDialogAndOkCloses() {
		// A bind whose intent action is IArmService's name is answered with a RefusingArmService
		// binder, whose executeArm always returns NOT_INSTALLED.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IArmService.class.getName()), new ComponentName("com.skt.arm", "ArmService"),
				new RefusingArmService());
		DRMLicensing activity = launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("(14)"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The OK click's follow-up work is posted, so the looper is idled before the activity's
		// state is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		// No activity is started, so a refused licence never reaches the game.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void failedBindShowsDialog999() {
		// Binding to this action now fails, so the service never connects.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(IArmService.class.getName());
		launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("IArmService 가 존재하지 않습니다.", shadowOf(dialog).getMessage().toString());
	}
}
