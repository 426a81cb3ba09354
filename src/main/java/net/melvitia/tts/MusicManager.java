/*
 * Keeps one lazily created MediaPlayer per sound id in a static map shared by all callers, and
 * plays, pauses or frees them together. start resumes the cached player for an id or creates one.
 * pause pauses each playing player. release stops and frees them all and empties the map, so the
 * next start builds fresh players. When isMute is set, start does nothing. currentMusic and
 * previousMusic record the id in play across pause and release.
 */
package net.melvitia.tts;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class MusicManager {
	private static final String TAG = "MusicManager";
	/**
	 * Looping flag for the player being created, set per id just before use; only the menu music
	 * loops.
	 */
	private static boolean isloop = true;
 
	private static int currentMusic = -1;

	private static int previousMusic = -1;
	/**
	 * Maps a sound id to its MediaPlayer. An id whose create call returned null is stored with a
	 * null value and is created again on the next start.
	 */
	private static HashMap players = new HashMap();
 
	
	public static final int MUSIC_PREVIOUS = -1;
	public static final int MUSIC_MENU = 0;
	public static final int MUSIC_GAME = 1;
	public static final int MUSIC_FAIL = 2;
	public static final int MUSIC_KEY = 3;
	public static final int MUSIC_KEY_PLAY = 4;
	public static final int MUSIC_KEY_REVEAL = 5;
	public static final int MUSIC_KEYPAD = 6;
	public static final int SOUND_KEY_DELETE = 7;
	public static final int SOUND_WIN = 8;
	public static final int SOUND_COIN_DROP = 9;
	public static boolean isMute = false;
	
	/**
	 * Returns the STREAM_MUSIC volume index as a float, which start passes to setVolume for both
	 * channels.
	 */
	public static float getMusicVolume(Context context) {

		AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	public static void start(Context context) {
		
			MusicManager.start(context, MUSIC_MENU, false);
		
	}
	public static void start(Context context, int music) {
		
			MusicManager.start(context, music, false);
		
	}
	public static synchronized void start(Context context, int newMusic, boolean replace) {
		if(isMute) return;
		
		// With replace, asking for the id already in currentMusic plays nothing. Only calls with
		// replace change currentMusic.
		if (replace && currentMusic == newMusic) {
			// already playing it
			// update
			currentMusic = newMusic;
		}
		else {
			if (replace) currentMusic = newMusic;
			
			MediaPlayer player = (MediaPlayer)players.get(newMusic);
			try {
			// A cached player that is still playing is left alone, so a repeated sound does not
			// restart partway. A paused player resumes, and a finished one plays again from the
			// start.
			if (player != null) {
				if (!player.isPlaying()) {
					
					player.start();
				}
			}
			else {
		
				if (newMusic == MUSIC_MENU) {
					
					player = MediaPlayer.create(context, R.raw.music_background_1);
					isloop = true;
				}
				else if (newMusic == MUSIC_KEY) {
					player = MediaPlayer.create(context, R.raw.select11);
					isloop = false;
				}
				else if (newMusic == MUSIC_KEYPAD) {
					player = MediaPlayer.create(context, R.raw.keypad_click);
					isloop = false;
				}
				else if (newMusic == SOUND_COIN_DROP) {
					player = MediaPlayer.create(context, R.raw.coins_table1);
					isloop = false;
				}
				else if (newMusic == SOUND_KEY_DELETE) {
					player = MediaPlayer.create(context, R.raw.coin_drop_4);
					isloop = false;
				}
				else if (newMusic == SOUND_WIN) {
					player = MediaPlayer.create(context, R.raw.fanfare1);
					isloop = false;
				}
				else if (newMusic == MUSIC_FAIL) {
					player = MediaPlayer.create(context, R.raw.notice);
					isloop = false;
				}
				else if (newMusic == MUSIC_KEY_REVEAL) {
					player = MediaPlayer.create(context, R.raw.magic_1);
					isloop = false;
				}
				else {
					// MUSIC_GAME, MUSIC_KEY_PLAY, MUSIC_PREVIOUS and any other unlisted id end
					// here and are not cached.
					Log.e(TAG, "unsupported music number - " + newMusic);
					return;
				}
				
				players.put(newMusic, player);
				
				if (player != null) {
					try {
						float musicVolume = getMusicVolume(context);
						player.setVolume(musicVolume, musicVolume);
						player.setLooping(isloop);
						player.start();
					}
					catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}
			}
			} catch (Exception e) {
				Log.e(TAG, "cannot play " + newMusic, e);
			}
		}
	}
	
	public static void stop() {
		Collection songs = players.values();
		Iterator itr = songs.iterator();
		while (itr.hasNext()) {
			MediaPlayer player = (MediaPlayer) itr.next();
			if (player.isPlaying()) {
				player.stop();
			}
		}
	}
	
	public static void pause() {
		try{
		Collection songs = players.values();
		Iterator itr = songs.iterator();
		while (itr.hasNext()) {
			MediaPlayer player = (MediaPlayer) itr.next();
			if (player.isPlaying()) {
				player.pause();
			}
		}
		
		
		// The id in play moves to previousMusic. The finally block clears currentMusic even if a
		// player throws.
		if (currentMusic != -1) {
			previousMusic = currentMusic;
		}}
		catch (Exception e) {
		}
		finally{
		currentMusic = -1;
		}
	}
	
	public static void release() {
		Collection c = players.values();
		Iterator itr = c.iterator();
		while (itr.hasNext()) {
			MediaPlayer player = (MediaPlayer) itr.next();
			if (player != null) {
				try {
					if (player.isPlaying()) {
						player.stop();
					}
					player.release();
				}
				catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		
		// Clearing the values view removes every entry from the map itself.
		c.clear();
		
		if (currentMusic != -1) {
			previousMusic = currentMusic;
			Log.d(TAG, "Previous music was [" + previousMusic + "]");
		}
		currentMusic = -1;
		Log.d(TAG, "Current music is now [" + currentMusic + "]");
	}
	
}
