/*
 * Tests that starting SkeletonLauncher sends the phone profile to the certification server in the
 * background, then records "profiled" and the app version in prefs. A stored version older than
 * the app's causes a new send, and versions are compared part by part as numbers.
 */
package com.rentevo.zenonia4.skt.plus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.rentevo.live.LiveTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CertificationServer;

@RunWith(RobolectricTestRunner.class)
public class SkeletonLauncherProfileTest {

	@Test
	public void startSendsProfileInBackgroundAgainForNewerVersion() throws Exception {
		CertificationServer.ensureStarted();
		System.setProperty("cert.server.host", "127.0.0.1");
		// A number different from DRMLicensingTermsTest's, since agreements kept by the server
		// last for the JVM.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("01077770003");
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);

		Robolectric.buildActivity(SkeletonLauncher.class).setup();
		// The send runs in the background, so the flag is polled.
		LiveTestSupport.waitFor(() -> prefs.getBoolean("profiled", false));
		assertEquals("1.0.0", prefs.getString("profilVersion", null));

		// Profiled for an older version: this version is sent again.
		prefs.edit().putString("profilVersion", "0.9.0").commit();
		Robolectric.buildActivity(SkeletonLauncher.class).setup();
		LiveTestSupport.waitFor(() -> "1.0.0".equals(prefs.getString("profilVersion", null)));

		// Versions compare part by part: 1.10.0 is newer than 1.9.0.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.10.0";
		// As numbers, 1 = 1 and 10 > 9, so 1.10.0 is newer; as plain strings, "1.10.0" would sort
		// before "1.9.0" and no send would follow.
		prefs.edit().putString("profilVersion", "1.9.0").commit();
		Robolectric.buildActivity(SkeletonLauncher.class).setup();
		LiveTestSupport.waitFor(() -> "1.10.0".equals(prefs.getString("profilVersion", null)));
	}
}
