/*
 * Feeds synthetic MotionEvents to the launcher and checks what its nexusTouch handler reports:
 * event arrays in Natives.events, whose first element is the type, the fling listener, the stored
 * fling path, and gesture names matched against the raw gesture library. Each test rebuilds the
 * activity, lets the main looper idle, and clears the recorded events. Touch times are offsets
 * from t, and each stroke moves t on by a second so that strokes are never read as one sequence or
 * as a double tap.
 */
package com.rentevo.nexus2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.rentevo.skelneo.skt.R;
import com.rentevo.zenonia4.skt.plus.SkeletonLauncher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NexusTouchTest {

	private SkeletonLauncher game;
	/**
	 * Base time for the current stroke; every event in it uses t as its down time.
	 */
	private long t;

	@Before
	public void start() {
		System.setProperty("cert.server.host", "127.0.0.1");
		game = Robolectric.buildActivity(SkeletonLauncher.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Natives.events.clear();
		t = SystemClock.uptimeMillis();
	}

	private void touch(int action, long at, float x, float y) {
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + at, action, x, y, 0));
	}

	/**
	 * Points are flat x,y pairs; moves are stamped at i*5 ms and the up at p.length*5, so six
	 * values give a down at 0, moves at 10 and 20, and the up at 30 ms.
	 */
	private void stroke(float[] p) {
		touch(MotionEvent.ACTION_DOWN, 0, p[0], p[1]);
		for (int i = 2; i < p.length; i += 2)
			touch(MotionEvent.ACTION_MOVE, i * 5, p[i], p[i + 1]);
		touch(MotionEvent.ACTION_UP, p.length * 5, p[p.length - 2], p[p.length - 1]);
		t += 1000;
	}

	private boolean sent(int type) {
		return Natives.events.stream().anyMatch(e -> e[0] == type);
	}

	@Test
	public void simpleFlingSendsItsDirectionPastTheThresholds() {
		// With these settings an 80 px stroke over 30 ms sends nothing, while 200 px over the same
		// time is a fling; raising the first value to 100000 stops even the 200 px stroke.
		game.nexusTouch.setSimpleFling(true, 300, 100);
		// Each row is start x,y, end x,y and the expected type: leftward 41, rightward 42, upward
		// 43, downward 44.
		int[][] flings = { { 300, 100, 100, 100, 41 }, { 100, 100, 300, 100, 42 }, { 100, 300, 100, 100, 43 },
				{ 100, 100, 100, 300, 44 } };
		for (int[] f : flings) {
			Natives.events.clear();
			// The middle point is the midpoint, so every stroke is a straight line.
			stroke(new float[] { f[0], f[1], (f[0] + f[2]) / 2, (f[1] + f[3]) / 2, f[2], f[3] });
			assertTrue(sent(f[4]));
		}
		// Too short, then too slow
		Natives.events.clear();
		stroke(new float[] { 100, 100, 140, 100, 180, 100 });
		assertFalse(sent(42));
		game.nexusTouch.setSimpleFling(true, 100000, 100);
		stroke(new float[] { 100, 100, 200, 100, 300, 100 });
		assertFalse(sent(42));
	}

	@Test
	public void noFlingWithSimpleFlingOff() {
		stroke(new float[] { 100, 100, 200, 100, 300, 100 });
		assertFalse(sent(42));
	}

	@Test
	public void doubleTapSendsItsPoint() {
		game.nexusTouch.setSimpleFling(true, 200, 120);
		// The second down comes 100 ms after the first up at the same point; type 45 with that
		// point is sent on that down, before any second up.
		touch(MotionEvent.ACTION_DOWN, 0, 50, 60);
		touch(MotionEvent.ACTION_UP, 50, 50, 60);
		touch(MotionEvent.ACTION_DOWN, 150, 50, 60);
		assertTrue(Natives.events.stream().anyMatch(e -> Arrays.equals(e, new int[] { 45, 50, 60, 0 })));
	}

	@Test
	public void flingListenerHearsTheDirection() {
		List<Integer> heard = new ArrayList<>();
		// A left-to-right stroke reaches the listener as direction 1.
		game.nexusTouch.setOnFlingPerformedListener(heard::add);
		game.nexusTouch.setSimpleFling(true, 300, 100);
		stroke(new float[] { 100, 100, 200, 100, 300, 100 });
		assertEquals(Arrays.asList(1), heard);
	}

	@Test
	public void strokeAfterADoubleTapStartsAfresh() {
		game.nexusTouch.setGestureEnable(true);
		game.nexusTouch.SetCheckGesture(true);
		game.nexusTouch.setShowGestureLine(true);
		// A full double tap comes before the stroke, and the stroke must then be recorded from its
		// own first point and not named as the double tap.
		touch(MotionEvent.ACTION_DOWN, 0, 50, 60);
		touch(MotionEvent.ACTION_UP, 50, 50, 60);
		touch(MotionEvent.ACTION_DOWN, 150, 50, 60);
		touch(MotionEvent.ACTION_UP, 200, 50, 60);
		t += 1000;
		stroke(new float[] { 100, 100, 220, 110, 340, 140 });
		assertEquals(100, game.nexusTouch.getFlingX()[0]);
		assertNotEquals("DOUBLE_TAB", game.nexusTouch.getGestureName());
	}

	@Test
	public void flingPathPointsComeBackAsDrawn() {
		game.nexusTouch.setGestureEnable(true);
		game.nexusTouch.SetCheckGesture(true);
		game.nexusTouch.setShowGestureLine(true);
		stroke(new float[] { 100, 100, 160, 110, 250, 125, 340, 140 });
		assertEquals(100, game.nexusTouch.getFlingX()[0]);
		assertEquals(100, game.nexusTouch.getFlingY()[0]);
		assertEquals(340, game.nexusTouch.getFlingLastX());
		assertEquals(140, game.nexusTouch.getFlingLastY());
	}

	@Test
	public void drawnGestureIsNamedFromTheLibrary() {
		game.nexusTouch.setGestureEnable(true);
		game.nexusTouch.SetCheckGesture(true);
		GestureLibrary lib = GestureLibraries.fromRawResource(game, R.raw.gestures);
		lib.load();
		// The points of the first stroke of the library's CIRCLE gesture are played back as one
		// stroke.
		stroke(lib.getGestures("CIRCLE").get(0).getStrokes().get(0).points);
		// The name is read only after two seconds of main-looper time, so work scheduled after the
		// stroke has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("CIRCLE", game.nexusTouch.getGestureName());
		// Checking switched off drops the name
		game.nexusTouch.SetCheckGesture(false);
		// After a read with checking switched off, switching it back on gives null instead of
		// CIRCLE.
		game.nexusTouch.getGestureName();
		game.nexusTouch.SetCheckGesture(true);
		assertNull(game.nexusTouch.getGestureName());
	}
}
