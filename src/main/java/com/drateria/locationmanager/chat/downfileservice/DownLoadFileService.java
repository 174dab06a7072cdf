/*
 * Queues file-download tasks and runs them one at a time on a single background worker thread,
 * then reports each result back through a Handler to the task's callback. addTask puts a task on
 * the shared static queue and wakes the worker, which polls tasks in FIFO order and sleeps on its
 * own Thread object when the queue is empty. For audio, picture and file tasks, downloadTask calls
 * Downloader and posts the result code to the Handler. The Handler builds a result Bundle or
 * re-queues the task. stop() clears the singleton and ends the worker loop.
 */
package com.drateria.locationmanager.chat.downfileservice;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.chat.downfileservice.download.Downloader;
import com.drateria.locationmanager.chat.downfileservice.bean.Task;
import com.drateria.locationmanager.chat.face.emoji.EmojiManager;

import java.util.ArrayDeque;

/**
 * 下载文件管理类
 *
 */
public class DownLoadFileService {
    private Downloader downloader;
    private Handler handler;
    private static DownLoadFileService instance;
    /**
     * Besides running the loop, this Thread object is the monitor the worker waits on and that
     * addTask and stop() notify.
     */
    private Thread workerThread;
    private Context context;
    // 任务队列
    private static ArrayDeque<Task> taskQueue = new ArrayDeque<Task>();
    // 当前任务
    private Task currentTask;
    /**
     * True while the worker is awake or already signalled, so addTask only calls notify() when the
     * worker has marked itself idle.
     */
    private boolean workPending;
    /**
     * Cleared by stop(). The worker loop and downloadTask both check it, so a download already
     * running still finishes.
     */
    private boolean running;

    private DownLoadFileService(Application context) {
        this.context = context;
        init();
    }

    /**
     * 单例
     */
    public static DownLoadFileService getInstance(Application context) {
        // The first call creates the service and starts its threads. Later calls return the same
        // object and ignore the argument until stop() sets instance back to null.
        if (instance == null) {
            instance = new DownLoadFileService(context);
        }
        return instance;
    }

    /**
     * 添加任务
     *
     * @param task 要下载的任务
     */
    public void addTask(Task task) {
        // A task whose URL CheckUtils reports as empty is not queued, but the worker is still
        // woken. A task equal to one already queued (see Task.equals) is dropped, so repeat
        // requests do not download twice.
        if (!CheckUtils.isEmpty(task.getUrl())) {
            synchronized (taskQueue) {
                if (task != null && !taskQueue.contains(task))
                    taskQueue.add(task);
            }
        }
        // The task is added under the queue lock before this monitor is taken, so a worker that is
        // about to sleep sees the new task when it checks the queue again.
        synchronized (workerThread) {
            if (!workPending) {
                workPending = true;
                workerThread.notify();
            }
        }
    }

    /**
     * 初始化,开始工作线程
     */
    private void init() {
        // Loads emoji on its own short-lived thread so that building the service does not block on
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 获取表情
                EmojiManager.getInstance(context).load(context);
            }

        }).start();

        running = true;
        // Starts true because the worker is about to run. An addTask before its first sleep skips
        // notify(), and the worker still finds the task on its next poll.
        workPending = true;
        downloader = Downloader.getInstance();
        initHandler();
        startWorker();
    }

    /**
     * 开启Handler
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // The no-argument Handler binds to the Looper of the thread that ran the constructor, so
        // handleMessage and every callback run on that thread, not on the worker.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int flag = msg.arg1; // 下载结果标志
                Task task = (Task) msg.obj;
                String filePath = task.getSavePath() + task.getUrl().substring(task.getUrl().lastIndexOf("/") + 1, task.getUrl().length());
                Logger.log("TAG", "DownLoadFileService.handleMessage: filePath=" + filePath);
                switch (msg.what) {
                    // This is the code downloadTask posts. The callback gets flagType 0 and, on
                    // success, both ids, the time and the path. On failure it gets only "flag".
                    case -52:
                        // 单个任务完成
                        if (task.getDownType() == Task.DOWN_AUDIO || task.getDownType() == Task.DOWN_PIC || task.getDownType() == Task.DOWN_FILE) {
                            // The callback runs only when CheckUtils does not report it as empty.
                            // Otherwise the result is logged and discarded.
                            if (!CheckUtils.isEmpty(task.getMyDownLoadFile())) {
                                Bundle b = new Bundle();
                                if (flag == 0) {
                                    // 成功
                                    b.putInt("flag", flag);
                                    b.putInt("flagType", 0);
                                    b.putString("insertIndex", String.valueOf(task.getInsertIndex()));
                                    b.putString("formUid", task.getFriendOrGroupId());
                                    b.putString("toUid", task.getMeOrSenderUid());
                                    b.putString("time", task.getTime());
                                    b.putString("filePath", filePath);
                                    task.getMyDownLoadFile().onResult(task, b);
                                } else {
                                    // 失败
                                    b.putInt("flag", flag);
                                    task.getMyDownLoadFile().onResult(task, b);

                                    Logger.log("TAG", "DownLoadFileService.handleMessage: 下载失败");
                                }
                            }
                        }
                        break;
                    // On success the callback gets flagType 1 and the sender id under "formUid".
                    // On failure the task goes back on the queue through addTask.
                    case -12: {
                        Bundle b = new Bundle();
                        if (flag == 0) {
                            b.putInt("flag", flag);
                            b.putInt("flagType", 1);
                            b.putString("insertIndex", String.valueOf(task.getInsertIndex()));
                            b.putString("formUid", task.getMeOrSenderUid());
                            b.putString("filePath", filePath);
                            task.getMyDownLoadFile().onResult(task, b);
                        } else {
                            // 失败则重新加入队列
                            addTask(task);
                        }
                        break;
                    }
                    // A zero flag puts the task back on the queue. Any other flag drops it.
                    case -2:
                        if (flag == 0) {
                            addTask(task);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 开始工作线程
     */
    private void startWorker() {
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker drains the queue in FIFO order and sleeps when it is empty. stop()
                // wakes a sleeping worker so that it leaves the loop.
                while (running) {
                    Task task;
                    synchronized (taskQueue) {
                        task = taskQueue.pollFirst();
                    }
                    if (task != null) {
                        // 下载任务
                        downloadTask(task);
                    } else {
                        // 休眠...
                        synchronized (workerThread) {
                            try {
                                // Marking itself idle and checking the queue again both happen
                                // while holding the monitor addTask uses to notify. This way a
                                // task added between the failed poll and wait() is not missed.
                                workPending = false;
                                boolean empty;
                                synchronized (taskQueue) {
                                    empty = taskQueue.isEmpty();
                                }
                                // Checking running here lets a stop() that happened before this
                                // point end the loop without waiting.
                                if (running && empty) {
                                    workerThread.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        workerThread.start();
    }


    /**
     * 下载任务
     */
    private void downloadTask(Task task) {
        // A task taken off the queue after stop() is discarded without calling back.
        if (!running) {
            return;
        }

        currentTask = task;

        // Tasks of any other downType are dropped here without a message, so their callback is
        // never called.
        if (task.getDownType() == Task.DOWN_AUDIO || task.getDownType() == Task.DOWN_PIC || task.getDownType() == Task.DOWN_FILE) {
            // Runs the blocking download on the worker thread. The returned flag is 0 on success
            // and -1 otherwise.
            int flag = downloader.download(task.getUrl(), task.getSavePath(), task.getUrl().substring(task.getUrl().lastIndexOf("/") + 1, task.getUrl().length()));
            Message msg = Message.obtain();
            msg.what = -52;
            msg.arg1 = flag;
            msg.obj = task;
            handler.sendMessage(msg);
        }
    }

    /**
     * Tasks left in the static queue stay there and are seen by the next instance that getInstance
     * creates.
     */
    public void stop() {
        instance = null;
        synchronized (workerThread) {
            running = false;
            workerThread.notify();
        }
    }

    /**
     * Implemented by the code that queues a Task. It receives the task and a Bundle whose "flag"
     * key is 0 on success.
     */
    public interface Callback {
        void onResult(Task task, Bundle b);
    }
}
