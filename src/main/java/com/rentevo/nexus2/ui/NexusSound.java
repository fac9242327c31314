/*
 * Holds the game's sound state in static fields, and initSounds must run first, since it stores
 * the context and makes the SoundPool that addSFXSound and playSFXSound use. Effects are
 * registered under game ids that map to pool sample ids, and only one MediaPlayer plays background
 * music at a time. A single volume from 0 to 10 scales both.
 */
package com.rentevo.nexus2.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import java.util.HashMap;

/**
 * The game's sound: effects through a SoundPool, background music through a MediaPlayer, one
 * volume on a 0 to 10 scale for both, and vibration.
 */
public class NexusSound {

	private static Context mContext;
	static SoundPool soundPool;
	/**
	 * Maps a game effect id to the id SoundPool.load returned; initSounds empties it, because ids
	 * from a released pool no longer play.
	 */
	private static final HashMap<Integer, Integer> sfxMap = new HashMap<Integer, Integer>();
	static MediaPlayer bgmPlayer;
	private static int volume = 10;

	public static void initSounds(Context context, int maxStreams) {
		mContext = context;
		if (soundPool != null)
			soundPool.release();
		// The previous pool is released first, so calling initSounds again frees its samples.
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
		sfxMap.clear();
	}

	public static void addSFXSound(int id, int resId) {
		sfxMap.put(id, soundPool.load(mContext, resId, 1));
	}

	public static void playSFXSound(int id) {
		Integer soundId = sfxMap.get(id);
		// An id that was never registered plays nothing.
		if (soundId == null)
			return;
		// The 0 to 10 volume becomes 0.0 to 1.0 on both channels; 7 gives 0.7.
		float v = volume / 10f;
		soundPool.play(soundId, v, v, 1, 0, 1f);
	}

	/**
	 * Plays a raw resource as background music, in place of the music playing.
	 */
	public static void playSound(int resId, boolean loop) {
		stopBGMSound();
		bgmPlayer = MediaPlayer.create(mContext, resId);
		// create returns null when the resource cannot be played, and then no music plays.
		if (bgmPlayer == null)
			return;
		bgmPlayer.setLooping(loop);
		bgmPlayer.setVolume(volume / 10f, volume / 10f);
		bgmPlayer.start();
	}

	public static void stopBGMSound() {
		if (bgmPlayer != null) {
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}
	}

	public static void setVolume(int vol) {
		// Clamped to 0 to 10: 15 becomes 10 and -3 becomes 0.
		volume = Math.max(0, Math.min(10, vol));
		if (bgmPlayer != null)
			bgmPlayer.setVolume(volume / 10f, volume / 10f);
	}

	public static void stopAllSound() {
		stopBGMSound();
		// autoPause pauses the pool's active streams, while the background music above is stopped
		// and released.
		if (soundPool != null)
			soundPool.autoPause();
	}

	public static void Vibrator(int ms) {
		Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(ms);
	}
}
