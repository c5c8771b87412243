/*
 * Plays short sounds through one SoundPool of up to eight streams, keyed by ids the caller
 * chooses. load maps an id to a raw resource, and play starts it and remembers the stream. stop,
 * loop and setVolume then act on that remembered stream.
 */
package jp.akunososhiki_globalClass;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/** Sound effects by id; each id plays the res/raw sound it was loaded with. */
public class SoundPlayer {
	final Context context;
	final SoundPool pool = new SoundPool.Builder().setMaxStreams(8)
			.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
	final Map<Integer, Integer> sounds = new HashMap<>();
	final Map<Integer, Integer> streams = new HashMap<>();
	final Map<Integer, Float> volumes = new HashMap<>();

	public SoundPlayer(Context context) {
		this.context = context;
	}

	public void load(String name, int id) {
		int resource = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		// The name is looked up as a raw resource when this is called, in the app's own package.
		sounds.put(id, pool.load(context, resource, 1));
	}

	public void play(int id) {
		Integer sound = sounds.get(id);
		if (sound != null) {
			float volume = getVolume(id) / 100.0F;
			// Replaying an id replaces its stored stream, so stop, loop and setVolume reach only
			// the latest one.
			streams.put(id, pool.play(sound, volume, volume, 1, 0, 1.0F));
		}
	}

	public void stop(int id) {
		Integer stream = streams.remove(id);
		if (stream != null) {
			pool.stop(stream);
		}
	}

	/** Keeps the sound last played under id repeating. */
	public void loop(int id) {
		Integer stream = streams.get(id);
		if (stream != null) {
			pool.setLoop(stream, -1);
		}
	}

	/** volume is 0 to 100. */
	public void setVolume(float volume, int id) {
		// The volume is stored even before any play, so the next play uses it.
		volumes.put(id, volume);
		Integer stream = streams.get(id);
		if (stream != null) {
			pool.setVolume(stream, volume / 100.0F, volume / 100.0F);
		}
	}

	/** The volume setVolume last gave id, 0 to 100. */
	public float getVolume(int id) {
		Float volume = volumes.get(id);
		return volume == null ? 100.0F : volume;
	}
}
