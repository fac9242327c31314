/*
 * Runs one game activity under Robolectric in an 800x480 landscape configuration, then writes the
 * texts it shows to standard output and its picture to a PNG. The test starts the two local
 * servers, grants the phone-state permission and answers binds of the licence-service intent with
 * a RefusingArmService. It then builds the activity chosen by the activity system property, drains
 * the main looper, and draws the decor view and any showing dialog onto one bitmap. draw lays a
 * view out at an exact size before drawing it, and printTexts walks the visible view tree.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skt.arm.aidl.IArmService;
import com.skt.arm.aidl.RefusingArmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part, and no more: Robolectric stands for the Android device. Starts the two server
 * stand-ins on this machine, binds the licence stand-in, launches the activity named by
 * -Dactivity (DRMLicensing, SkeletonLauncher or LiveSkeletonLauncher), prints the texts on its
 * screen and saves a PNG of it in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// Defaults to DRMLicensing when -Dactivity is not given; the same value picks the class
		// and names the PNG file.
		String name = System.getProperty("activity", "DRMLicensing");
		server.LiveGameServer.ensureStarted();
		server.CertificationServer.ensureStarted();

		Application app = RuntimeEnvironment.getApplication();
		// Granted before the activity runs, because reading the device's phone number needs
		// READ_PHONE_STATE.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Any bindService with an intent whose action is the IArmService class name reaches a
		// RefusingArmService under this component name; the intent is implicit, so
		// LegacyServiceIntents must let it through for targets below 21.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(IArmService.class.getName()),
				new ComponentName("com.skt.arm", "ArmService"), new RefusingArmService());

		// Only LiveSkeletonLauncher is looked up in the other package. An unknown name throws
		// ClassNotFoundException, and a class that is not an Activity makes asSubclass throw
		// ClassCastException.
		String pkg = name.equals("LiveSkeletonLauncher") ? "com.rentevo.skelneo.skt." : "com.rentevo.zenonia4.skt.plus.";
		Class<? extends Activity> cls = Class.forName(pkg + name).asSubclass(Activity.class);
		// setup() drives the activity through create, start, postCreate, resume and visible.
		Activity activity = Robolectric.buildActivity(cls).setup().get();
		// Ten rounds of a 100 ms sleep followed by a main-looper idle give work on other threads
		// about one second to post its results before the screen is captured.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		View screen = activity.getWindow().getDecorView();
		// The bitmap size matches the w800dp-h480dp mdpi qualifier, so one dp is one pixel.
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(screen, canvas, 800, 480);
		// "(finishing)" marks an activity that called finish during setup; its screen may then be
		// empty.
		System.out.println("=== " + name + (activity.isFinishing() ? " (finishing)" : ""));
		printTexts(screen);
		// Only the latest dialog is printed and drawn; an earlier dialog that is still showing is
		// left out.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			System.out.println("=== dialog");
			printTexts(window);
			// The dialog is drawn at 600x320 over the activity's screen, centred in the 800x480
			// bitmap: (800-600)/2 = 100 and (480-320)/2 = 80.
			canvas.translate(100, 80);
			draw(window, canvas, 600, 320);
		}
		// The target directory must already exist, or FileOutputStream throws
		// FileNotFoundException.
		File png = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== saved " + png.getAbsolutePath());
	}

	private static void draw(View view, Canvas canvas, int width, int height) {
		// Both specs are EXACTLY, so the view takes the given size whatever its layout parameters;
		// measure and layout must come before draw, or the view is not sized to the canvas.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		view.draw(canvas);
	}

	private static void printTexts(View view) {
		// An invisible or gone view hides its whole subtree, so the walk stops at it.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped; texts print in depth-first child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
