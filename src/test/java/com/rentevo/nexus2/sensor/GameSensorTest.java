/*
 * Adds shadow orientation and accelerometer sensors, sets nexusSensor up the way the engine does,
 * then sends SensorEvents through the shadow manager and reads back sides, screen positions,
 * increments, angles and shakes. Expected positions scale a value out of 90 to the size of
 * UIView01, so they are written as width*n/90 and height*n/90. Timestamps are in nanoseconds and
 * matter only to the shake check.
 */
package com.rentevo.nexus2.sensor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.rentevo.skelneo.skt.R;
import com.rentevo.zenonia4.skt.plus.SkeletonLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class GameSensorTest {

	private ActivityController<SkeletonLauncher> controller;
	private NexusSensor sensor;
	private ShadowSensorManager manager;
	/**
	 * Both sensors are added to the manager in start, before the listeners are started.
	 */
	private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private int width, height;

	@Before
	public void start() {
		System.setProperty("cert.server.host", "127.0.0.1");
		controller = Robolectric.buildActivity(SkeletonLauncher.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		SkeletonLauncher game = controller.get();
		manager = shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE));
		manager.addSensor(orientation);
		manager.addSensor(accelerometer);
		// Read after setup, because expected positions scale with the view's laid-out size.
		width = game.findViewById(R.id.UIView01).getWidth();
		height = game.findViewById(R.id.UIView01).getHeight();
		// What the engine does
		sensor = game.nexusSensor;
		sensor.InitializeNexusSensor(true, false, true, false);
		sensor.StartAccelerometerListener();
		sensor.NexusSensorEnable(true);
		sensor.NexusSensorSingleReact(false);
	}

	private void send(Sensor s, long nanos, float... values) {
		manager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, values).setTimestamp(nanos).build());
	}

	@Test
	public void orientationGivesSidesPositionsAndIncrements() {
		sensor.InitNexusSensorOrientationType(0);
		// The same reading is sent twice; the values checked are those after the second one.
		send(orientation, 1, 0, -30, 15);
		send(orientation, 2, 0, -30, 15);
		assertTrue(sensor.IsTopOrientaion() && sensor.IsLeftOrientaion());
		assertEquals(width * 60 / 90, sensor.GetOrientationX());
		assertEquals(height * 30 / 90, sensor.GetOrientationY());
		assertEquals(-2, sensor.GetOrientationXInc());
		assertEquals(-2, sensor.GetOrientationYInc());

		// Relative: the first event after enabling is the reference position
		sensor.InitNexusSensorOrientationType(1);
		// Enabling again after switching to type 1 makes the event at time 3 the reference.
		sensor.NexusSensorEnable(true);
		send(orientation, 3, 0, -45, 0);
		send(orientation, 4, 0, -30, -10);
		assertTrue(sensor.IsTopOrientaion() && sensor.IsRightOrientaion());
		assertEquals(1, sensor.GetOrientationXInc());
		assertEquals(-1, sensor.GetOrientationYInc());
		assertEquals(width * 35 / 90, sensor.GetOrientationX());
		// The angle is the raw pitch of -30, not the change of 15 from the -45 reference.
		assertEquals(-30, sensor.GetOrientationXAngle());

		controller.pause();
		// Pausing the activity removes every sensor listener from the manager.
		assertTrue(manager.getListeners().isEmpty());
	}

	@Test
	public void singleReactRollLimitAndDisabledSensor() {
		sensor.InitNexusSensorOrientationType(0);
		send(orientation, 1, 0, -30, 15);
		// Single react keeps the stronger axis: pitch 25 from 45 against roll 10
		sensor.NexusSensorSingleReact(true);
		send(orientation, 2, 0, -70, 10);
		assertTrue(sensor.IsBottomOrientaion() && !sensor.IsLeftOrientaion());
		assertEquals(-1, sensor.GetOrientationXInc());
		assertEquals(0, sensor.GetOrientationYInc());
		// Roll past 45 degrees keeps the last position
		send(orientation, 3, 0, -30, 60);
		assertEquals(width * 55 / 90, sensor.GetOrientationX());
		// Once disabled, the reading at time 4 is ignored, and the angle stays at the -30 of the
		// time-3 event.
		sensor.NexusSensorEnable(false);
		send(orientation, 4, 0, -10, -20);
		assertEquals(-30, sensor.GetOrientationXAngle());
	}

	@Test
	public void accelerometerGivesTiltAndShake() {
		// One second in nanoseconds.
		long second = 1000000000L;
		// A negative x reading is reported as a right tilt.
		send(accelerometer, 5 * second, -5, 2, 9);
		assertTrue(sensor.IsRightAcceleration());
		send(accelerometer, 6 * second, 0, 0, 9);
		// From rest to 15, 15 within a tenth of a second counts as a shake.
		send(accelerometer, 6 * second + second / 10, 15, 15, 9);
		assertTrue(sensor.IsShakeDevice());
		// A shake is reported once; the next call gives false until another one.
		assertFalse(sensor.IsShakeDevice());
		// Faster than a shake, but within the interval after it
		send(accelerometer, 6 * second + second / 5, 0, 0, 9);
		assertFalse(sensor.IsShakeDevice());
	}
}
