/*
 * Runs one background worker that takes SendRequestBean items off a shared queue in arrival order,
 * posts each one through PostRequestSender and reports the outcome to that item's listener through
 * a Handler. The constructor calls init, which sets the flags, creates the Handler and starts the
 * worker, so enqueue and stop can rely on the thread existing. All queue access, waiting and
 * notifying synchronize on the worker Thread object. A reply counts as success when rt is 1 or the
 * msg code is 50011. An exception or any other reply counts as failure, and a reply that
 * LoginChecker flags as a repeat login gets no callback.
 */
package com.drateria.locationmanager.chat.SendMessageService;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.chat.SendMessageService.bean.SendRequestBean;
import com.drateria.locationmanager.chat.SendMessageService.bean.UpLoadFileSuccessResultBean;
import com.drateria.locationmanager.verify.LoginChecker;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Sends queued requests one by one on a worker thread and reports each result through a Handler.
 */

public class SendMessageQueue extends BaseSendService {

    /**
     * Static, so items still in it when stop runs remain for the next instance that getInstance
     * creates.
     */
    private static Queue<SendRequestBean> queue = new ArrayDeque<>();

    private Thread thread;
    private boolean idle;
    /**
     * Read by the worker at the top of every loop and again under the lock before it waits; only
     * stop clears it.
     */
    private boolean running;

    private Handler handler;

    private SendMessageQueue(Application application, String currentUid) {
        super(application, currentUid);
        init();
    }

    private static SendMessageQueue instance = null;

    /**
     * Creates the instance on the first call only; later calls ignore their arguments and return
     * the same object until stop clears it.
     */
    public static SendMessageQueue getInstance(Application application, String currentUid) {

        if (instance == null) {
            instance = new SendMessageQueue(application, currentUid);
        }
        return instance;
    }

    /**
     * Adds and notifies under the worker's lock, so the worker either sees the item before it
     * waits or is woken by this notify.
     */
    public void enqueue(SendRequestBean sendRequestBean) {
        synchronized (thread) {
            queue.add(sendRequestBean);
            thread.notify();
        }

    }

    @SuppressLint("HandlerLeak")
    private void init() {
        idle = true;
        running = true;

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // what 1 is success and 0 is failure, as set by run; each listener callback
                // receives the payload's flag as its index.
                switch (msg.what) {
                    case 1:
                        if (msg.obj != null) {
                            SendRequestBean sendRequestBean = (SendRequestBean) msg.obj;
                            Logger.info("TAG",
                                    "SendMessageService.handleMessage: Success.sendRequestBean=" + sendRequestBean);
                            sendRequestBean.getSendMessageListener().sendMessageSuccess(sendRequestBean, sendRequestBean.getP().getFlag());
                        }

                        break;
                    case 0:
                        if (msg.obj != null) {
                            SendRequestBean sendRequestBean = (SendRequestBean) msg.obj;
                            Logger.info("TAG",
                                    "SendMessageService.handleMessage: Fail.sendRequestBean=" + sendRequestBean);
                            sendRequestBean.getSendMessageListener().sendMessageFail(sendRequestBean, sendRequestBean.getP().getFlag());
                        }
                        break;
                }
            }
        };

        // The worker runs this object's run method; it starts last so that handler already exists
        // before any result is posted.
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        while (running) {
            SendRequestBean requestBean = null;
            // The lock is held only long enough to take one item, so enqueue is not held up while
            // the network call runs.
            synchronized (thread) {
                Logger.info("TAG", "SendMessageService.run: sendRequestBean=" + queue);
                if (queue.size() > 0) {
                    requestBean = queue.remove();
                }
            }
            if (requestBean != null) {
                Logger.info("TAG", "SendMessageService.run: requestBean=" + requestBean);
                try {
                    String result = PostRequestSender.getInstance().send(application, requestBean);
                    Logger.info("TAG", "SendMessageService.run: result=" + result);
                    // When checkRepeatLogin returns true, neither callback is sent for this item.
                    boolean areadyLogin = LoginChecker.getInstance(application).checkRepeatLogin(result);

                    if (!areadyLogin) {
                        UpLoadFileSuccessResultBean resultBean = GsonHelper.getInstance().fromJson(result, UpLoadFileSuccessResultBean.class);
                        Logger.info("TAG", "SendMessageService.run: resultBean=" + resultBean);
                        // rt of 1 is success; otherwise a msg code of 50011 is also reported as
                        // success, and anything else is failure.
                        if (resultBean.getRt() == 1) {
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = requestBean;
                            handler.sendMessage(message);
                        } else if ("50011".equals(resultBean.getMsg().getCode())) {
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = requestBean;
                            handler.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = 0;
                            message.obj = requestBean;
                            handler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    // Reached when send, LoginChecker or parsing throws, including a reply that
                    // has no msg object while rt is not 1; the item is reported as a failure.
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = requestBean;
                    handler.sendMessage(message);

                    e.printStackTrace();
                }
                // Skips the wait, so the queue is drained completely before the worker sleeps.
                continue;
            }

            // wait releases this lock so that enqueue or stop can take it and notify; after
            // waking, the loop checks running and the queue again from the top.
            synchronized (thread) {
                idle = false;
                try {
                    // An item added since the check above is sent without waiting.
                    if (queue.isEmpty() && running) {
                        thread.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt only ends the wait; the loop keeps going while running is true.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The worker leaves its loop only when it next checks running; a waiting worker is notified
     * here so it can do so.
     */
    public void stop() {
        synchronized (thread) {
            running = false;
            thread.notify();
        }
        // Clearing the singleton lets the next getInstance build a new worker; the old thread
        // exits after any send already in progress.
        instance = null;
    }

    /**
     * Supplied by the caller inside SendRequestBean; for each sent item exactly one of these two
     * methods is called, except when the reply is flagged as a repeat login.
     */
    public interface SendMessageListener {
        void sendMessageSuccess(SendRequestBean sendRequestBean, long index);

        void sendMessageFail(SendRequestBean sendRequestBean, long index);
    }
}
