/*
 * Drives the engine-facing callbacks on Natives.uiListener. Number and text inputs are opened with
 * OnUIStatusChange, typed into through their views' InputConnection, and closed, and the codes
 * sent to Natives.events are checked. The sound part checks short effects on NexusSound's
 * SoundPool, the background MediaPlayer, and vibration. The length limit, the back event time and
 * the NexusSound players are static, so their values carry over from one test to the next.
 */
package com.rentevo.nexus2.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.rentevo.nexus2.Natives;
import com.rentevo.skelneo.skt.R;
import com.rentevo.skelneo.ui.SkeletonUIControllerView;
import com.rentevo.zenonia4.skt.plus.SkeletonLauncher;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class GameInputSoundTest {

	private SkeletonLauncher game;
	private NeoUIControllerView ui;

	@Before
	public void start() {
		System.setProperty("cert.server.host", "127.0.0.1");
		game = Robolectric.buildActivity(SkeletonLauncher.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ui = Natives.uiListener;
		Natives.events.clear();
	}

	private InputConnection open(int status, int id) {
		ui.OnUIStatusChange(status);
		// Idling lets the status change take effect before the edit view is asked for an input
		// connection.
		shadowOf(Looper.getMainLooper()).idle();
		return game.findViewById(id).onCreateInputConnection(new EditorInfo());
	}

	@Test
	public void typedNumberAndTextAreKeptAndDoneClosesThem() {
		// With a limit of 4, "12" then "345" keeps "1234" and drops the fifth digit.
		UIEditNumber.nLengthMaxNumber = 4;
		InputConnection number = open(SkeletonUIControllerView.UI_STATUS_EDIT_NUMBER_INPUT_VISIBLE, R.id.number_edit);
		number.commitText("12", 1);
		number.commitText("345", 1);
		assertEquals("1234", ui.numberInputed);
		number.performEditorAction(EditorInfo.IME_ACTION_DONE);
		// Done on the number field sends type 51 with zeros; done on the text field, below, sends
		// 50.
		assertTrue(Arrays.equals(new int[] { 51, 0, 0, 0 }, Natives.events.get(0)));

		InputConnection text = open(SkeletonUIControllerView.UI_STATUS_EDIT_MY_INPUT_VISIBLE, R.id.text_edit);
		text.commitText("Hero", 1);
		assertEquals("Hero", ui.textInputed);
		text.performEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(Arrays.equals(new int[] { 50, 0, 0, 0 }, Natives.events.get(1)));
	}

	@Test
	public void numberInputKeyRules() {
		InputConnection number = open(SkeletonUIControllerView.UI_STATUS_EDIT_NUMBER_INPUT_VISIBLE, R.id.number_edit);
		// Delete closes only an empty field; center closes a filled one; back always closes
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		// Delete on the empty field closes it, which is the one event so far.
		assertEquals(1, Natives.events.size());
		UIEditNumber.nLengthMaxNumber = 4;
		number.commitText("7", 1);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		// With a digit present, delete removes the digit and does not close the field, so the
		// count stays at 1.
		assertEquals(1, Natives.events.size());
		number.commitText("8", 1);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		game.dispatchKeyEvent(new KeyEvent(0, 1234, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		// Center closes the filled field and back closes once more, making three 51 events in all.
		assertEquals(3, Natives.events.stream().filter(e -> e[0] == 51).count());
		// The back key's event time, 1234, is what the handler stores.
		assertEquals(1234, UIEditNumber.nEditNumberBackEventTime);
	}

	@Test
	public void engineSoundsPlayStopAndVibrate() {
		// Every source gets a 1000 ms duration, so shadow MediaPlayers can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ui.OnSoundPlay(5, 80, false);
		ShadowSoundPool.Playback effect = shadowOf(NexusSound.soundPool).getResourcePlaybacks(R.raw.s005).get(0);
		// Effect 5 plays raw s005 on the SoundPool, with volume 80 becoming 0.8.
		assertEquals(0.8f, effect.leftVolume, 0.001f);

		// Looping sound 40 goes to the background player, not the SoundPool.
		ui.OnSoundPlay(40, 55, true);
		MediaPlayer bgm = NexusSound.bgmPlayer;
		assertEquals(R.raw.s040, shadowOf(bgm).getSourceResId());
		assertTrue(bgm.isLooping() && bgm.isPlaying());
		assertEquals(0.5f, shadowOf(bgm).getLeftVolume(), 0.001f);
		ui.OnSoundPlay(40, 0, true);
		// Volume 0 for the playing background sound releases its player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState());

		ui.OnSoundPlay(41, 100, false);
		// Sound 41 also ends up on the background player, even with looping off, and OnStopSound
		// then releases it.
		bgm = NexusSound.bgmPlayer;
		ui.OnStopSound();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState());

		ui.OnVibrate(200);
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}
}
