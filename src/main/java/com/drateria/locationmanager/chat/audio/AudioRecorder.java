/*
 * Records microphone audio into AMR-NB files in the voice directory and reports progress to one
 * listener through a Handler. startRecording stores the name, listener and thread, releases any
 * earlier recorder, and builds a MediaRecorder on a timestamped file. It then prepares and starts
 * the recorder, and setRecording(true) launches a poll thread. While the shared recording flag is
 * true, that thread posts message 12 every 100 ms, and message 14 once 60 seconds have passed.
 * stopRecording releases the recorder, and setRecording(false) posts message 13; the Handler maps
 * 12, 13 and 14 to onRecoding, onStoped and onOutTimeStoped.
 */
package com.drateria.locationmanager.chat.audio;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.drateria.base.util.Logger;
import com.drateria.locationmanager.config.AppConfig2;
import com.drateria.locationmanager.util.CommonUtils;

import java.io.File;
import java.io.IOException;

/**
 * 录音
 */
public class AudioRecorder {

    private static AudioRecorder instance;
    private MediaRecorder recorder;
    private boolean prepared; //判断是否准备初始化完成
    private boolean recording; //判断是否正在录音
    /**
     * The constructor points this at the voice directory itself, so getOutputPath or stopRecording
     * before the first start return that directory's path.
     */
    private File outputFile; //存放当前录音的文件
    private long startTime; //记录录音的开始时间

    private String fileName; //录音存储文件
    private RecordListener listener;
    private static int sampleRate = 8000; //默认采样率为8000
    private final String simpleName = AudioRecorder.class.getSimpleName();

    private Thread soundMaxThread;
    private Handler handler;
    /**
     * Only read by the poll thread for logging, but that read happens on every pass, so
     * startRecording must be given a non-null thread.
     */
    private Thread commonThread; //common thread

    /**
     * Handler's no-argument constructor binds it to the calling thread's Looper, so the first
     * getInstance call must come from a thread that has one, and listener callbacks then run on
     * that thread.
     */
    private AudioRecorder() {
        outputFile = new File(AppConfig2.VOICE_DIR);
        if (!outputFile.exists()) {
            outputFile.mkdirs();
        }
        newHandler();
    }

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    /**
     * A recorder is built only when none exists. MediaRecorder needs the source, then the output
     * format, then the encoder, in this order.
     */
    private void initMediaRecorder() {
        Logger.debug("TAG", "MyMediaRecorder.initMediaRecorder: " + recorder);
        if (recorder == null) {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);  //音频输入源
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);  //音频输出格式
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); //音频编码
            recorder.setAudioSamplingRate(sampleRate);
        }
    }

    /**
     * The finally makes release run even when stop throws, as MediaRecorder.stop does when no
     * audio was captured; the exception is logged and dropped, and the field is cleared so the
     * next init builds a fresh recorder.
     */
    private synchronized void releaseMediaRecorder() {
        Logger.debug("TAG", "MyMediaRecorder.releaseMediaRecorder: " + recorder);
        if (recorder != null) {
            try {
                try {
                    recorder.stop();
                } finally {
                    recorder.release();
                }
            } catch (Exception e) {
                Logger.debug("TAG", "MyMediaRecorder.releaseMediaRecorder: e=" + e);
                Logger.debug("TAG", "MyMediaRecorder.releaseMediaRecorder: msg=" + e.getMessage());
            }
            recorder = null;
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean isPrepared) {
        this.prepared = isPrepared;
    }

    @SuppressLint("HandlerLeak")
    private void newHandler() {
        Logger.debug("TAG", "MyMediaRecorder.newHandler: mHandler=" + handler);
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Logger.debug("TAG", "MyMediaRecorder.handleMessage: msgWhat=" + msg.what);
                super.handleMessage(msg);
                switch (msg.what) {
                    case 12: //刷新当前音量

                        if (listener != null) {
                            listener.onRecoding(getSoundMax());
                        }
                        break;
                    case 13: //录音已停止

                        if (listener != null) {
                            listener.onStoped(getOutputPath()); //通知上层停止录音
                        }
                        break;
                    case 14: //录音时长达到了1分钟
                        if (listener != null) {
                            listener.onOutTimeStoped();
                        }
                        break;
                }
            }

        };
        Logger.debug("TAG", "MyMediaRecorder.newHandler: mHandler=" + handler);
    }

    public interface RecordListener {
        void onRecoding(double soundMax);

        void onStoped(String outputPath);

        void onOutTimeStoped();
    }

    /**
     * 开启录音
     *
     * @param fileName   录音存储文件的文件名
     * @throws IOException
     */
    public synchronized void startRecording(final String fileName, RecordListener listener,
                                            Thread commonThread) throws IOException {
        this.commonThread = commonThread;
        this.fileName = fileName;
        this.listener = listener;
        // initMediaRecorder only builds a recorder when the field is null, so one still running
        // must be released first. Stopping posts message 13, so it is done only then: the new
        // listener is not told that a recording stopped when none was running.
        if (isRecording() || isPrepared()) {
            stopRecording();
        }

        Logger.debug("TAG", "MyMediaRecorder.startRecording: \u521d\u59cb\u5316");

        initMediaRecorder();
        // For fileName abc this names abc_<timestamp>.amr in the voice directory; setOutputFile
        // must follow the format set in initMediaRecorder and precede prepare.
        createOutputFile();

        outputFile.createNewFile();
        recorder.setOutputFile(outputFile.getAbsolutePath());

        startTime = System.currentTimeMillis();

        // prepared turns true before prepare, so if prepare throws IOException it stays true with
        // recording false; the exception reaches the caller, and the next start or stop sees
        // isPrepared and releases the recorder.
        setPrepared(true);

        Logger.debug("TAG", "MyMediaRecorder.startRecording: start Prepare, prepare=" + isPrepared());
        recorder.prepare();
        Logger.debug("TAG", "MyMediaRecorder.startRecording: start Start, prepare=" + isPrepared());

        setRecording(isPrepared());
        if (isPrepared()) {
            recorder.start();
        }

        Logger.debug("TAG", "MyMediaRecorder.startRecording: end Start, prepare=" + isPrepared());
    }

    /**
     * setRecording(false) runs unconditionally, so message 13 is posted even when nothing was
     * recording; the poll thread leaves its loop at its next check of the flag.
     */
    public synchronized String stopRecording() {

        Logger.info(simpleName, "\u505c\u6b62\u5f55\u97f3");
        Logger.debug("TAG", "MyMediaRecorder.stopRecording: isRecording=" + isRecording() +
                ", isPrepare=" + isPrepared());

        // A prepared or running recorder is stopped and released first, so the file is complete
        // when message 13 tells the listener.
        if (isRecording() || isPrepared()) {
            setPrepared(false);
            releaseMediaRecorder();
        }
        setRecording(false);

        return outputFile.getAbsolutePath();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Each true call starts another poll thread and each false call posts message 13, whatever the
     * previous value was.
     */
    public synchronized void setRecording(boolean isTrue) {
        this.recording = isTrue;
        Logger.debug("TAG", "MyMediaRecorder.getSoundMax: isTrue=" + this.recording);

        if (recording) {
            startSoundMaxThread();
        } else {
            handler.sendEmptyMessage(13); //发送通知停止录制
        }
    }

    /**
     * Timing example: started at time T, the thread posts 12 about every 100 ms, and from T+60,000
     * ms it also posts 14 on every pass, so onOutTimeStoped repeats until recording turns false.
     */
    private void startSoundMaxThread() {
        soundMaxThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Logger.debug("TAG", "MyMediaRecorder.newGetSoundMaxThread: isTrue=" + recording);
                while (recording) {
                    Logger.debug("TAG", "MyMediaRecorder.run: commondThread=" + commonThread + ", interrupted?=" + commonThread.isInterrupted() + ", alive?=" + commonThread.isAlive() +
                            ", daemon?=" + commonThread.isDaemon());
                    handler.sendEmptyMessage(12);

                    if ((startTime + 60 * 1000) <= System.currentTimeMillis()) {
                        handler.sendEmptyMessage(14);
                    }

                    SystemClock.sleep(100);
                }
            }
        });

        soundMaxThread.start();
    }

    /**
     * MediaRecorder.getMaxAmplitude gives the peak since its previous call, so each message 12
     * reports the peak of roughly the last 100 ms; without a recorder the value is 0.
     */
    public synchronized double getSoundMax() {
        double soundMax = 0;
        if (recorder != null) {
            soundMax = recorder.getMaxAmplitude();
        }

        return soundMax;
    }

    private void createOutputFile() {
        outputFile = new File(AppConfig2.VOICE_DIR, fileName + "_"
                + CommonUtils.getTimeStamp() + ".amr");
    }

    public String getOutputPath() {
        return outputFile != null ? outputFile.getAbsolutePath() : null;
    }
}
