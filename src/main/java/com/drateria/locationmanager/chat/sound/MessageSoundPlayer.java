/*
 * Plays new-message sounds, and optionally vibrates, on one background thread fed by a queue.
 * enqueue maps a message type to a sound key and wakes the worker; run pops keys in order and
 * calls playSound. That method reads the vibrate, voice and ringtone preferences before playing
 * through the SoundPool. The queue, pool and flags are guarded by the monitor of the worker Thread
 * object, and release stops the loop and frees the pool.
 */
package com.drateria.locationmanager.chat.sound;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.drateria.base.util.PreferenceStore;
import com.drateria.base.util.Printer;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.audio.VibratorUtils;

import java.util.ArrayDeque;
import java.util.HashMap;

public class MessageSoundPlayer implements Runnable {

    private Context appContext;
    // 铃声
    private ArrayDeque<Integer> soundQueue;
    private SoundPool soundPool;
    /**
     * Set to false only just before the worker waits. enqueue calls notify only when it sees
     * false, so repeated enqueues cause no extra wakeups.
     */
    private boolean idle;
    private boolean running;
    private Thread thread;
    private static MessageSoundPlayer instance = null;
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> soundIds;

    private MessageSoundPlayer(Application application) {
        this.appContext = application;
        initSounds();
    }

    /**
     * 初始化声音
     */
    @SuppressLint("UseSparseArrays")
    private void initSounds() {
        soundQueue = new ArrayDeque<Integer>();
        soundIds = new HashMap<Integer, Integer>();
        // Allows up to 4 sounds at once, on the music stream, so the phone's media volume applies.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        idle = true;
        running = true;
        thread = new Thread(this);
        thread.start();
        // Keys 0 to 6 map to the seven "gqy" clips, key 7 to dingdong and key 8 to pull_event.
        // These are the keys that enqueue puts on the queue.
        soundIds.put(0, soundPool.load(appContext, R.raw.gqy1, 1));
        soundIds.put(1, soundPool.load(appContext, R.raw.gqy2, 1));
        soundIds.put(2, soundPool.load(appContext, R.raw.gqy3, 1));
        soundIds.put(3, soundPool.load(appContext, R.raw.gqy4, 1));
        soundIds.put(4, soundPool.load(appContext, R.raw.gqy5, 1));
        soundIds.put(5, soundPool.load(appContext, R.raw.gqy6, 1));
        soundIds.put(6, soundPool.load(appContext, R.raw.gqy7, 1));
        soundIds.put(7, soundPool.load(appContext, R.raw.dingdong, 1));
        soundIds.put(8, soundPool.load(appContext, R.raw.pull_event, 1));
    }

    /**
     * Synchronized, so exactly one instance exists until release clears it. The next call after
     * that builds a fresh player and thread.
     */
    public static synchronized MessageSoundPlayer getInstance(Application application) {
        if (instance == null) {
            instance = new MessageSoundPlayer(application);
        }
        return instance;
    }

    /**
     * Under the lock, it stops the loop, frees the pool and drops the queue and map, then wakes
     * the worker so it can see running is false and exit.
     */
    public void release() {
        instance = null;
        synchronized (thread) {
            running = false;
            if (soundPool != null) {
                soundPool.release();
            }
            soundPool = null;
            if (soundQueue != null) {
                soundQueue.clear();
            }
            soundQueue = null;
            if (soundIds != null) {
                soundIds.clear();
            }
            soundIds = null;
            thread.notify();
        }
    }

    @Override
    public void run() {
        // Holds the lock while a sound plays, so enqueue and release block until playSound
        // returns.
        while (running) {
            synchronized (thread) {
                if (soundQueue != null && soundQueue.size() > 0) {
                    idle = true;
                    playSourceId(soundQueue.removeFirst());
                } else if (running) {
                    try {
                        idle = false;
                        // wait releases the lock, which lets enqueue add items and call notify.
                        thread.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void playSourceId(int sourceId) {
        Printer.print("sourceId + " + sourceId);
        playSound(sourceId);
    }

    /**
     * 根据设置震动，并播放sourceId对应的声音；铃声设置为dingdong时播放dingdong。
     *
     * @param sourceId 声音编号
     */
    public void playSound(int sourceId) {
        // 判断是否要震动
        if (PreferenceStore.getInstance((Application) this.appContext.getApplicationContext()).getBoolean(
                "setting_vibrate")) {
            //震动500毫秒
            VibratorUtils.vibrate2(appContext, 500);
        }

        if (PreferenceStore.getInstance((Application) this.appContext.getApplicationContext()).getBoolean(
                "setting_voice")) {
            AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            // Plays at the current media volume as a fraction, for example 6 of 15 gives 0.4 on
            // both channels.
            float ratio = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            String musicRing = PreferenceStore.getInstance(
                    (Application) this.appContext.getApplicationContext()).getString("newMessage_voice");
            int soundId = 0;
            // Only the "dingdong" setting overrides the requested key, forcing key 7. Any other
            // value, including unset, plays the requested clip.
            if ("gqy".equals(musicRing)) {
                soundId = sourceId;
            } else if ("dingdong".equals(musicRing)) {
                soundId = 7;
            } else {
                soundId = sourceId;
            }

            soundPool.play(soundIds.get(soundId), ratio, ratio, 1, 0, 1f);
        }
    }

    /**
     * Type 0 queues dingdong, type 1 a random gqy clip, and type 2 pull_event at the head of the
     * queue. Other types add nothing but may still wake the worker.
     */
    public void enqueue(int messageType) {
        synchronized (thread) {
            switch (messageType) {
                case 0:
                    soundQueue.add(7);
                    break;
                // Math.random() * 6 + 0.5 lies in [0.5, 6.5), and truncating gives keys 0 to 6.
                // Keys 0 and 6 each come up half as often as the others.
                case 1: {
                    // 随机选择群情一
                    soundQueue.add((int) (Math.random() * 6 + 0.5));
                }
                break;
                case 2:
                    // addFirst makes this sound play before any already queued message sounds.
                    soundQueue.addFirst(8);
                    break;
                default:
                    break;
            }

            if (!idle) {
                idle = true;
                thread.notify();
            }
        }
    }
}
