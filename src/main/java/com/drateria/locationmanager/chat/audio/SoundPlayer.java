/*
 * Plays voice files through one shared MediaPlayer, either by path or, for encrypted recordings,
 * with VoiceCrypto supplying the source. Both start methods check the file and rewind when the
 * same path is already playing. Otherwise they tell the previous listener it completed, stop,
 * store the new listener, reset, set the source, prepare synchronously and start. One
 * OnCompletionListener forwards the player's completion to whichever listener is stored at that
 * moment, and prepare failures reuse it. release frees the player and clears the listeners, and
 * the next start call builds a new player.
 */
package com.drateria.locationmanager.chat.audio;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.application.WhereApplication;

import java.io.File;
import java.io.IOException;

/**
 * 声音播放类
 */
public class SoundPlayer {

    private static SoundPlayer instance;

    private PlayerListener listener; //播放的监听器
    /**
     * Path of the last file started, compared to detect a repeat; startPlaying stores the
     * File-normalized path, while startPlayingEncrypted stores the string as given.
     */
    private String currentPath;
    private MediaPlayer player;

    public interface PlayerListener {
        void onSpeakerStart();

        void onSpeakerCompletion();
    }

    /**
     * Reads the listener field when playback ends, not when it is attached. It is null after
     * release until a start method rebuilds it.
     */
    private OnCompletionListener completionListener;

    private void initCompletionListener() {
        completionListener = new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer player) {
                if (listener != null) {
                    listener.onSpeakerCompletion();
                }
            }
        };

    }

    private SoundPlayer() {
        initCompletionListener();
        player = new MediaPlayer();
    }

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    /**
     * 开始播放
     *
     * @param path     录音文件
     */
    public synchronized void startPlaying(String path, PlayerListener listener) {

        // On an empty path or a missing file, the completion goes to the listener passed in. That
        // listener is not stored.
        if (CheckUtils.isEmpty(path)) {
            if (listener != null) {
                listener.onSpeakerCompletion();
            }
            Log.e("tag", "SoundPlayerUtils.startPlayingstartPlaying: \u8def\u5f84\u4e3a\u7a7a");
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            if (listener != null) {
                listener.onSpeakerCompletion();
            }
            Log.e("tag", "SoundPlayerUtils.startPlayingstartPlaying: \u6587\u4ef6\u4e0d\u5b58\u5728");
            return;
        }

        //同一路径，并且当前正在播放，则return
        path = file.getPath();
        Logger.debug("TAG", "SoundPlayerUtils.startPlaying: path=" + path);
        if (player == null) {
            player = new MediaPlayer();
        }
        // A repeat of the playing path rewinds to 0 and keeps the earlier listener; the listener
        // passed in gets no onSpeakerStart.
        if (player.isPlaying() && path.equals(currentPath)) {
            player.seekTo(0);
            Log.e("tag", "SoundPlayerUtils.startPlayingstartPlaying: \u6587\u4ef6\u4e0d\u8def\u5f84\u4e0d\u76f8\u540c1");
            return;
        }

        // The listener being replaced hears onSpeakerCompletion first; stop leaves the player
        // Stopped, and the reset below returns it to Idle, which setDataSource needs.
        if (player.isPlaying()) {
            //通知上层语音停止
            if (!CheckUtils.isEmpty(completionListener)) {
                if (this.listener != null) {
                    this.listener.onSpeakerCompletion();
                    Log.e("tag", "SoundPlayerUtils.startPlayingstartPlaying: \u6587\u4ef6\u4e0d\u8def\u5f84\u4e0d\u76f8\u540c2");
                }
            }

            stop();
        }

        if (null == completionListener) {
            initCompletionListener();
        }

        // Stored before preparing, so a failure below reports completion to this new listener
        // through completionListener.
        this.listener = listener;
        player.setOnCompletionListener(completionListener);
        currentPath = path;

        try {
            player.reset();
            player.setDataSource(path);
            // prepare is synchronous and runs under the object lock, so the caller and every other
            // synchronized call wait until the file is ready.
            player.prepare();
            player.start();
            if (listener != null) {
                listener.onSpeakerStart();
            }

        } catch (IOException e) {
            Logger.debug("TAG", "SoundPlayerUtils.startPlaying: prepare failed, e=" + e.getMessage());
            completionListener.onCompletion(player);
            e.printStackTrace();
        }
    }

    /**
     * True only during restart's 680 ms wait and seek; isSeeking reads it without the lock, so it
     * can be seen while restart holds the lock.
     */
    private boolean seeking;

    /**
     * Leaves the player allocated in the Stopped state; it plays again only after a start method
     * resets it.
     */
    public synchronized void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * The native player is released whether or not it is playing. The field is cleared, and
     * the next start call creates a new MediaPlayer.
     */
    public synchronized void release() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
        player = null;
        listener = null;
        completionListener = null;
    }

    /**
     * Acts only while playing: it holds the lock for 680 ms before rewinding to 0, so every other
     * synchronized call waits that long.
     */
    public synchronized void restart() {
        if (player != null && player.isPlaying()) {
            seeking = true;
            SystemClock.sleep(680);
            player.seekTo(0);
            seeking = false;
        }
    }

    /**
     * Reads only the file size and never opens the file in MediaPlayer; the player is checked only
     * for being non-null. Rounding example: 2,400 bytes is 1.5, giving 2, and 700 bytes gives 0.
     */
    public synchronized int getMediaLength(String path) throws IOException {
        int duration = -1;
        if (CheckUtils.isEmpty(path) || CheckUtils.isEmpty(player)) {
            return duration;
        }

        File file = new File(path);
        if (!file.exists()) {
            Logger.error("TAG", "SoundPlayerUtils.getMediaLength: file not exist, path=" + path);
            return duration;
        }

        // Seconds from the file size: AudioRecorder's AMR-NB at 12.2 kbit/s is 1,600 bytes a second
        // (also for the encrypted copy, which is as long), so 16,000 bytes give 10. Returns -1 for
        // an empty path, no player, or a missing file.
        duration = Math.round(file.length() / 1600f);
        String filePath = file.getPath();
        Logger.debug("TAG", "SoundPlayerUtils.getMediaLength: duration=" + duration);

        return duration;
    }

    public synchronized boolean isPlaying() {
        if (player == null) {
            return false;
        } else {
            return player.isPlaying();
        }
    }

    public boolean isSeeking() {
        return seeking;
    }

    /**
     * 播放加密语音文件
     *
     * @param encryptedFilePath 加密文件的路径
     */
    public synchronized void startPlayingEncrypted(String fromId, String time, String toId, String encryptedFilePath, final PlayerListener listener) {
        if (CheckUtils.isEmpty(encryptedFilePath)) {
            if (null != completionListener) {
                completionListener.onCompletion(player);
            }
            Log.e("tag", "startPlaying: \u8def\u5f84\u4e3a\u7a7a");
            return;
        }

        File file = new File(encryptedFilePath);
        if (!file.exists()) {
            if (null != completionListener) {
                completionListener.onCompletion(player);
            }
            Log.e("tag", "startPlaying: \u6587\u4ef6\u4e0d\u5b58\u5728");
            return;
        }

        if (null == player) {
            player = new MediaPlayer();
        }
        //同一路径，并且当前正在播放，则return
        if (player.isPlaying() && encryptedFilePath.equals(currentPath)) {
            player.seekTo(0);
            Log.e("tag", "startPlaying: \u6587\u4ef6\u4e0d\u8def\u5f84\u4e0d\u76f8\u540c1");
            return;
        }

        if (player.isPlaying()) {
            //通知上层语音停止
            if (!CheckUtils.isEmpty(completionListener)) {
                if (this.listener != null) {
                    this.listener.onSpeakerCompletion();
                    Log.e("tag", "startPlaying: \u6587\u4ef6\u4e0d\u8def\u5f84\u4e0d\u76f8\u540c2");
                }
            }

            stop();
        }

        if (null == completionListener) {
            initCompletionListener();
            Log.e("tag", "completionListener == null");
        }

        this.listener = listener;
        player.setOnCompletionListener(completionListener);//设置回调
        currentPath = encryptedFilePath;

        try {
            player.reset();
            String decryptFileDataSource;
            // Below API 23, decryptFile is given the app cache directory and returns the path the
            // player reads. From API 23, decryptToDataSource's result goes straight to
            // setDataSource with no path.
            if (Build.VERSION.SDK_INT < 23) {
                decryptFileDataSource = VoiceCrypto
                        .getInstance()
                        .decryptFile(
                                fromId, time, toId,
                                encryptedFilePath,
                                WhereApplication.getInstance().getCacheDir().getAbsolutePath());
                player.setDataSource(decryptFileDataSource);
            } else {
                player.setDataSource(
                        VoiceCrypto.getInstance().decryptToDataSource(
                                fromId, time, toId, encryptedFilePath));
            }
            player.prepare();
            player.start();

            if (listener != null) {
                listener.onSpeakerStart();
                Log.e("tag", "completionListener == null120-102");
            }

        } catch (IOException e) {
            Log.e("tag", "prepare() failed");
            completionListener.onCompletion(player);
            e.printStackTrace();
        }
    }
}
