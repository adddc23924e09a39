package com.renvirel.provider.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

/**
 * Holds the looping alert sound played while a new delivery request counts down.
 */
public class AppInitializer {
    private static AppInitializer instance;
    private MediaPlayer requestSound;

    private AppInitializer(Context context) {
        requestSound = createRequestSound(context);
    }

    /** Creates the player once; later calls do nothing. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AppInitializer(context.getApplicationContext());
        }
    }

    public static AppInitializer getInstance(Context context) {
        init(context);
        return instance;
    }

    /** The device's default alert sound, or null when the device has none. */
    private static MediaPlayer createRequestSound(Context context) {
        MediaPlayer player = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (player != null) {
            player.setLooping(true);
        }
        return player;
    }

    public void playRequestSound() {
        if (requestSound != null && !requestSound.isPlaying()) {
            requestSound.start();
        }
    }

    /** Stops the sound and prepares a fresh player for the next request. */
    public void stopRequestSound(Context context) {
        if (requestSound != null && requestSound.isPlaying()) {
            requestSound.stop();
            requestSound.release();
            requestSound = createRequestSound(context.getApplicationContext());
        }
    }
}
