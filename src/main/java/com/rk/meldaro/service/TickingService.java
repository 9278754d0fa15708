/*
 * Plays a repeating ticking sound while the "ticking" preference is non-zero. onStartCommand reads
 * the preference, stops the service at 0, requests audio focus the first time, and starts or
 * switches the sound. startTicking rebuilds the SoundPool for modes 1 to 3 and holds a partial
 * wake lock. onLoadComplete schedules a TickingPlayRunnable on the next full second. Audio focus
 * changes restart, stop, release or duck the sound, and onDestroy cancels pending callbacks,
 * abandons focus and frees the wake lock and pool.
 */
package com.rk.meldaro.service;

import app.events.StopTickingEvent;
import app.eventbus.EventBus;

import widget.TickingPlayRunnable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.media.session.AppPreferences;
import android.util.Log;

import com.rk.meldaro.R;

import java.io.IOException;

/**
 * Plays ticking sound.
 */
public class TickingService extends Service implements AudioManager.OnAudioFocusChangeListener,
        SoundPool.OnLoadCompleteListener {

    /**
     * Last audio focus state; null until audio focus has been requested.
     */
    public Integer audioFocus;

    /**
     * The mode last applied; onStartCommand compares it with the preference to detect a change,
     * and a focus gain restarts this mode.
     */
    public int ticking = 0;

    public SoundPool soundPool;

    public Handler handler;

    public int soundId;

    public PowerManager.WakeLock wakeLock;

    /**
     * Acquires wake lock for application's ticking.
     */
    public final void acquireWakeLock() {
        // The lock is taken only once and held until onDestroy, so repeated startTicking calls do
        // not stack acquisitions.
        if (wakeLock == null) {
            final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "TickingSoundWakeLock");
            wakeLock.acquire();
        }
    }

    public final void startTicking(int ticking) {

        // The previous pool is released first, so at most one sound is loaded at a time.
        releaseSoundPool();

        int resId;
        switch (ticking) {
            case 1:
                resId = R.raw.ticking1;
                break;
            case 2:
                resId = R.raw.ticking2;
                break;
            case 3:
                resId = R.raw.ticking_bell;
                break;
            // Only modes 1 to 3 have sounds; any other value throws, and startTicking does not
            // catch that exception.
            default:
                throw new IllegalArgumentException("Incorrect ticking mode");
        }

        AssetFileDescriptor afd = null;
        try {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            afd = getResources().openRawResourceFd(resId);
            soundPool.setOnLoadCompleteListener(this);
            // Loading is asynchronous; playback starts from onLoadComplete, not here.
            soundPool.load(afd, 10);
            acquireWakeLock();
        } catch (Exception ex) {
            Log.e("TickingService", "Error while initializing soundPool: " + ex.getMessage(), ex);
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    Log.e("TickingService", "Error while closing raw resource", e);
                }
            }
        }
    }

    public final void releaseSoundPool() {

        if (soundPool != null) {
            soundPool.stop(0);
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Reacts to audio focus changes.
     *
     * @param focusChange AUDIOFOCUS_* value.
     */
    @Override
    public final void onAudioFocusChange(int focusChange) {

        audioFocus = focusChange;
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            startTicking(ticking);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // On a permanent loss, the preference is cleared to 0 and a StopTickingEvent is posted
            // before stopping, so a later start does not resume the sound.
            AppPreferences.config(getBaseContext()).edit().putInt("ticking", 0).commit();
            EventBus.instance.post(new StopTickingEvent());
            stopSelf();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // A transient loss only frees the pool; the next focus gain rebuilds it through
            // startTicking.
            releaseSoundPool();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK && soundPool != null) {
            soundPool.setVolume(soundId, 0.4f, 0.4f);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        handler = new Handler();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages(null);

        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);

        // Clean up wake lock
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        releaseSoundPool();
    }

    /**
     * Delegate flag check, request audio focus if not already.
     * Start ticking.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        final int newTicking = AppPreferences.config(getBaseContext()).getInt("ticking", 0);

        if (newTicking == 0) {
            // turned off
            stopSelf();
        } else if (soundPool == null || ticking != newTicking) {
            // started first or changed

            if (audioFocus == null) {
                final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    audioFocus = AudioManager.AUDIOFOCUS_GAIN;
                    startTicking(newTicking);
                }
            } else if (audioFocus == AudioManager.AUDIOFOCUS_GAIN
                    || audioFocus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                startTicking(newTicking);
            }

            // The mode is recorded even if the focus request was refused. audioFocus then stays
            // null and soundPool stays null, so the next start command requests focus again.
            ticking = newTicking;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Schedules playback once the sound resource is loaded.
     */
    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId,
            int status) {
        // A status of 0 means the sample loaded successfully; otherwise no playback is scheduled.
        if (status == 0) {
            float volume = 1.0f;
            if (audioFocus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                volume = 0.4f;
            }
            // start at the next full second
            final long nowSinceBoot = SystemClock.elapsedRealtime();
            // Example: elapsedRealtime 12345 gives 345, so the delay is 655 ms and playback starts
            // at 13000. An exact multiple of 1000 waits a full second.
            final long delay = 1000 - (nowSinceBoot % 1000);
            handler.postDelayed(new TickingPlayRunnable(this, soundPool, sampleId, volume), delay);
        }
    }
}
