/*
 * Runs voice recording on an IntentService worker thread driven by a shared command value.
 * onHandleIntent turns the recording flag on when a uid extra is present, then polls the command
 * in a loop until disableRecording clears the flag. startRecord and stopRecord, called from other
 * threads, set the command, and each pass of the loop starts or stops the AudioRecorder and then
 * resets the command. While the loop runs the worker thread is busy, so further intents wait in
 * the IntentService queue.
 */
package com.drateria.locationmanager.chat.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.base.util.ToastUtil;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.audio.AudioRecorder;

import java.io.IOException;

public class RecordService extends IntentService {

	// volatile: the worker's loop reads them while the screen's thread sets them
	private static volatile int command = 0;
	private static volatile boolean recording = false;

	/**
	 * Must be set before a start command is handled; it is passed to AudioRecorder at that moment.
	 */
	public static AudioRecorder.RecordListener callback;
	private String userId;

	public RecordService() {
		super("RecordServiceThread");
	}

	public static void enableRecording() {
		recording = true;
	}

	public static void disableRecording() {
		recording = false;
	}

	/** 是否正在录制中 */
	public static boolean isRecording() {
		return recording;
	}

	public static synchronized void startRecord() {
		setCommand(Commands.RECORD_START);
		Logger.debug("TAG", "RecordService.startRecord: commond=" + command);
	}

	public static synchronized void stopRecord() {
		// The loop's stopRecording tells the listener once the file is complete.
		setCommand(Commands.RECORD_STOP);
		Logger.debug("TAG", "RecordService.stopRecord: commond=" + command);
	}

	private static synchronized void clearCommand(int handled) {
		// A command given while the handled one ran (a release during a slow start, a new press
		// during a stop) stays for the next pass.
		if (command == handled) {
			setCommand(Commands.NONE);
		}
	}

	/**
	 * Locks the class, like startRecord, stopRecord and clearCommand, so clearCommand's
	 * compare-and-reset cannot interleave with a new command.
	 */
	public static synchronized void setCommand(int command) {
		RecordService.command = command;

	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		Logger.debug("TAG", "RecordService.onHandleIntent: thread=" + Thread.currentThread().getName());

		userId = intent.getStringExtra("uid");
		Logger.debug("TAG", "RecordService.onHandleIntent: uid=" + userId);

		// Without a uid the flag stays as it was, so the loop below may return at once.
		if (!CheckUtils.isEmpty(userId)) {
			enableRecording();
		}
		runBackground();

	}

	/**
	 * Synchronized on the service instance, not the class, so it never blocks the static command
	 * setters.
	 */
	private synchronized void runBackground() {
		Thread commondThread = Thread.currentThread();
		Logger.debug("TAG", "RecordService.backgroundRun: commondThread=" + commondThread);

		// 录制标志开启期间持续轮询命令
		while (recording) {
			switch (command) {
			case Commands.RECORD_START:
				Logger.debug("TAG", "RecordService.backgroundRun: 开始录制音频");

				try {
					AudioRecorder.getInstance().startRecording(userId, callback, commondThread);
				} catch (IllegalStateException e1) {

					Logger.debug("TAG", "RecordService.backgroundRun:1 e1=" + e1.getMessage());
					// IllegalStateException and IOException are both reported as an audio
					// permission denial; any other exception is only logged, and in every case the
					// command is still cleared.
					ToastUtil.show(getApplication(),
							getResources().getString(R.string.permission_about_audio) + getResources().getString(R.string.any_permission_denied));
				} catch (IOException e2) {
					Logger.debug("TAG", "RecordService.backgroundRun:1 e2=" + e2.getMessage());

					ToastUtil.show(getApplication(),
							getResources().getString(R.string.permission_about_audio) + getResources().getString(R.string.any_permission_denied));

				} catch (Exception e3) {
					Logger.debug("TAG", "RecordService.backgroundRun:1 e3=" + e3.getMessage());

				}

				// 将命令恢复为初始状态
				clearCommand(Commands.RECORD_START);

				break;

			case Commands.RECORD_STOP:
				Logger.debug("TAG", "RecordService.backgroundRun: 音频录制结束");

				try {
					AudioRecorder.getInstance().stopRecording();
				} catch (Exception e2) {
					Logger.debug("TAG", "RecordService.backgroundRun:2 e2=" + e2.getMessage());

				}

				// 将命令恢复为初始状态
				clearCommand(Commands.RECORD_STOP);

				break;

			default:

				break;
			}
		}

	}

	private static class Commands {
		/** 初始命令 */
		private static final int NONE = 0;

		/** 开始：录制声音 */
		private static final int RECORD_START = 1;

		/** 停止：录制声音 */
		private static final int RECORD_STOP = 2;

	}
}
