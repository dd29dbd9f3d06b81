package com.callalia.tarakeeb1.data;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.callalia.tarakeeb1.TarakeebApplication;

import java.io.IOException;

public class SoundManager {
    private SoundPool soundPool;
    private static SoundManager instance;

    public static SoundManager getInstance() {
        if(instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public SoundManager() {
        // At most three sounds play at once, on the music stream.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
    }

    public SoundClip loadSound(int resId) {
        // A released manager loads through the current instance, which holds a live pool.
        if (soundPool == null) {
            return getInstance().loadSound(resId);
        }

        AssetFileDescriptor afd;
        int id;
        afd = TarakeebApplication.getContext().getResources().openRawResourceFd(resId);
        // Loading is asynchronous, so the id may not play until loading finishes.
        id = soundPool.load(afd, 1);
        // The pool keeps its own copy of the descriptor, so this one is closed at once.
        try {
            afd.close();
        } catch (IOException e) {
            // the sound is loaded already
        }
        return new SoundClip(soundPool, id);
    }

    /**
     * Clears the singleton so the next getInstance builds a new pool. Clips loaded earlier still
     * point at the released pool.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }

        soundPool = null;
        instance = null;
    }
}
