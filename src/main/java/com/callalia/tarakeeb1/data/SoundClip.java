/*
 * Holds one sound in a shared SoundPool: play runs it once at full left and right volume without
 * looping, and unload frees it.
 */
package com.callalia.tarakeeb1.data;

import android.media.SoundPool;

public class SoundClip {
    private SoundPool soundPool;
    private int soundId;

    public SoundClip(SoundPool soundPool, int soundId) {
        this.soundPool = soundPool;
        this.soundId = soundId;
    }

    public void play() {
        soundPool.play(soundId, 1, 1, 0, 0, 1);
    }

    public void unload() {
        soundPool.unload(soundId);
    }
}
