/*
 * Plays short sound effects from one app-wide SoundPool. loadSound must run before playSound for a
 * key; an unloaded key plays nothing. The pool is created on the first load, handles at most 4
 * streams at once, and maps each string key to the sound id returned by SoundPool.load.
 */
package com.ralbetec.babybus.babysongfm.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * 短音效播放：按 key 加载 raw 资源到一个共享的 SoundPool，按 key 播放
 */
public class SoundPoolHelper {
    private static SoundPool sSoundPool;
    private static final HashMap<String, Integer> sSoundIds = new HashMap<String, Integer>();

    /**
     * A key that is already loaded is not loaded again.
     */
    public static void loadSound(Context ctx, int rawId, String key) {
        if (sSoundPool == null) {
            sSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        }
        if (!sSoundIds.containsKey(key)) {
            // The application context is passed to load, not the caller's context.
            sSoundIds.put(key, sSoundPool.load(ctx.getApplicationContext(), rawId, 1));
        }
    }

    /**
     * Plays at the current music volume. An unknown key plays nothing.
     */
    public static void playSound(Context ctx, String key) {
        Integer soundId = sSoundIds.get(key);
        if (sSoundPool != null && soundId != null) {
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            // The music stream's current/max ratio sets both channels. For example, volume 7 of 15
            // plays at about 0.47, and a muted stream plays at 0.
            float volume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC)
                    / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            sSoundPool.play(soundId, volume, volume, 1, 0, 1f);
        }
    }
}
