/*
 * Sends file chat messages through one background worker thread. run takes each SendFileMsgBean
 * from a static queue. Pictures and gifs are encrypted into a thumbnail, audio is encrypted by
 * VoiceCrypto, and a plain file keeps its own path; uploadFile then hands the result to
 * FileUploader. The server reply, which can arrive on another thread, goes through
 * sendUploadedMessage to singleFileUploaded or groupFileUploaded. These update the table row named
 * by getInsertMessageIndex and, on success, enqueue a peerchat or mulchat request on
 * SendMessageQueue; that queue later reports back through sendMessageSuccess or sendMessageFail
 * with the row as flag. The worker waits on the worker thread's own monitor while the queue is
 * empty, and addMessage or stop wakes it.
 */
package com.drateria.locationmanager.chat.SendMessageService;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.drateria.base.activity.BaseActivity;
import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.SendMessageService.bean.PeerchatBean;
import com.drateria.locationmanager.chat.SendMessageService.bean.SendFileMsgBean;
import com.drateria.locationmanager.chat.SendMessageService.bean.SendRequestBean;
import com.drateria.locationmanager.chat.SendMessageService.bean.UpLoadFileSuccessResultBean;
import com.drateria.locationmanager.chat.audio.ThumbnailUtils2;
import com.drateria.locationmanager.chat.audio.VoiceCrypto;
import com.drateria.locationmanager.chat.bean.ChartGrpResult;
import com.drateria.locationmanager.chat.bean.Msg;
import com.drateria.locationmanager.chat.bean.MulchatRequest;
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.chat.cache.OperateGroupChatTable;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.config.AppConfig2;

import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One instance per process, created through getInstance; it also listens to SendMessageQueue for
 * the text requests it enqueues after an upload.
 */
public class SendFileMessageService extends BaseSendService implements SendMessageQueue.SendMessageListener {
    /**
     * Static, so it outlives stop() and a later instance picks up leftovers. ConcurrentLinkedQueue
     * lets addMessage on caller threads and run on the worker touch it without holding the lock.
     */
    private static Queue<SendFileMsgBean> sendQueue = new ConcurrentLinkedQueue<>();
    private static SendFileMessageService instance;
    private Thread worker;
    /**
     * True while the worker is handling messages, false just before it waits; addMessage only
     * calls notify when this is false.
     */
    private boolean busy;
    /**
     * Cleared by stop() to end the run loop after the message in hand.
     */
    private boolean running;
    /**
     * Used only to show a toast when picture encryption fails; null means no toast is shown.
     */
    private BaseActivity activity;

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void removeActivity(BaseActivity activity) {
        if (this.activity != null && this.activity.equals(activity)) {
        }
    }

    /**
     * The worker thread starts here, so getInstance always returns an instance with a running
     * worker.
     */
    private SendFileMessageService(Application application, String uid) {
        super(application, uid);
        startWorker();
    }

    /**
     * While an instance exists, later calls ignore their application and uid; after stop() clears
     * it, the next call builds a new instance and thread.
     */
    public static SendFileMessageService getInstance(Application application, String uid) {
        if (instance == null)
            instance = new SendFileMessageService(application, uid);
        return instance;
    }

    /**
     * The add happens before the lock, but run re-checks isEmpty under the same lock before
     * waiting. A message added just before the worker locks is therefore seen, and one added after
     * it starts waiting gets the notify, because busy is false by then.
     */
    public void addMessage(SendFileMsgBean s) {
        sendQueue.add(s);
        synchronized (worker) {
            if (!busy) {
                worker.notify();
            }
        }
    }

    /**
     * busy starts true so an addMessage arriving before the worker's first wait skips notify; the
     * loop reads the queue first anyway, so the message is still handled.
     */
    @SuppressLint("HandlerLeak")
    private void startWorker() {
        busy = true;
        running = true;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * The message being handled now; written only by the worker thread.
     */
    private SendFileMsgBean curMessage;

    @Override
    public void run() {
        while (running) {
            // Each message is encrypted on this thread one at a time; only the upload itself runs
            // asynchronously.
            if (sendQueue.size() > 0) {
                busy = true;
                curMessage = sendQueue.remove();
                Logger.debug("TAG", "SendFileMessageService.run: curSendMessage=" + curMessage);
                // pic and gif both go through the encrypted thumbnail; any other type besides
                // audio and file is removed from the queue and dropped without a table update.
                if ("pic".equals(curMessage.getMessageType()) || "gif".equals(curMessage.getMessageType())) {
                    if (curMessage.isSendGroupFile()) {
                        //群聊
                        String filePath = ThumbnailUtils2.getInstance().createEncryptThumbnail(curMessage.getToUid(), String.valueOf(curMessage.getTime()), curMessage.getmUid(), curMessage.getFilePath(), AppConfig2.imageDir, curMessage.isOriginalPicture());
                        Logger.debug("TAG", "SendFileMessageService.run: getA="+filePath);
                        // An empty path means the thumbnail was not created: no upload happens,
                        // the group row gets an empty url and the list is refreshed.
                        if (!CheckUtils.isEmpty(filePath)) {
                            curMessage.setEncryptFileSuccess(true);
                            curMessage.setCreateEncryptPath(filePath);
                            uploadFile(curMessage);
                        } else {
                            //图片加密失败
                            curMessage.setEncryptFileSuccess(false);
                            // The toast is posted with runOnUiThread because this code runs on the
                            // worker thread, not the main thread.
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.showToastShort(R.string.msg_pic_decode_failed);
                                    }
                                });
                            }
                            OperateGroupChatTable.getInstance(application, uid).updateMsgUrlAndSendState(curMessage.getInsertMessageIndex(), "");
                            refreshChattingList(curMessage.isSendGroupFile(), curMessage.getToUid());
                        }
                    } else {
                        //单聊
                        String filePath = ThumbnailUtils2.getInstance().createEncryptThumbnail(curMessage.getmUid(),String.valueOf(curMessage.getTime()), curMessage.getToUid(),curMessage.getFilePath(), AppConfig2.imageDir, curMessage.isOriginalPicture());
                        Logger.debug("TAG", "SendFileMessageService.run: getB="+filePath);
                        if (!CheckUtils.isEmpty(filePath)) {
                            curMessage.setEncryptFileSuccess(true);
                            curMessage.setCreateEncryptPath(filePath);
                            uploadFile(curMessage);
                        } else {
                            //图片加密失败
                            curMessage.setEncryptFileSuccess(false);
                            Logger.debug("TAG", "SendFileMessageService.run: activity=" + activity);
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.showToastShort(R.string.msg_pic_decode_failed);
                                    }
                                });
                            }
                            // Single chat failure passes null as url here, while the upload
                            // failure paths below pass an empty string.
                            ChattingHistoryTable.getInstance(application, uid).updateSendStatusWithUrl(curMessage.getInsertMessageIndex(),null);
                            refreshChattingList(curMessage.isSendGroupFile(), curMessage.getToUid());
                        }
                    }
                } else if ("audio".equals(curMessage.getMessageType())) {
                    // Both branches make the same encryptFile call; a null path sets the success
                    // flag false, and uploadFile then reports a failure without contacting the
                    // server.
                    if (curMessage.isSendGroupFile()) {
                        //群聊
                        curMessage.setCreateEncryptPath(VoiceCrypto.getInstance().encryptFile(curMessage
                                .getmUid(), String.valueOf(curMessage.getTime()), curMessage.getToUid(), curMessage.getFilePath(), AppConfig2.voiceDir));
                        if (curMessage.getCreateEncryptPath() == null) {
                            curMessage.setEncryptFileSuccess(false);
                        }
                    } else {
                        //单聊
                        curMessage.setCreateEncryptPath(VoiceCrypto.getInstance().encryptFile(curMessage
                                .getmUid(), String.valueOf(curMessage.getTime()), curMessage.getToUid(), curMessage.getFilePath(), AppConfig2.voiceDir));
                        if (curMessage.getCreateEncryptPath() == null) {
                            curMessage.setEncryptFileSuccess(false);
                        }
                    }
                    uploadFile(curMessage);
                } else if ("file".equals(curMessage.getMessageType())) {
                    // Plain files are uploaded from their original path with no encryption step.
                    curMessage.setCreateEncryptPath(curMessage.getFilePath());
                    uploadFile(curMessage);
                }
                // 200 ms pause between messages; uploads already enqueued keep running, so their
                // callbacks may overlap the next message's work.
                SystemClock.sleep(200L);
            } else {
                // Empty queue: busy is cleared under the lock so addMessage knows to notify.
                synchronized (worker) {
                    busy = false;
                    try {
                        // Re-checking running and the queue under the lock keeps a stop() or
                        // addMessage that arrived just before from being missed.
                        if (running && sendQueue.isEmpty()) {
                            worker.wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop goes on as long as running stays
                        // true.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A false encryption flag goes straight to the failure path on the calling thread. Otherwise
     * the upload is enqueued and the reply handlers run on an OkHttp thread, or on this thread if
     * building the request throws.
     */
    private void uploadFile(final SendFileMsgBean bean) {
        if (!bean.isEncryptFileSuccess()) {
            /*这里传入null为文件加密失败时的回调*/
            sendUploadedMessage(bean, null);
        } else {
            FileUploader.getInstance(application).upload(new File(bean.getCreateEncryptPath()), new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read whatever the HTTP status; the handlers judge success only
                    // from its content.
                    String result=new String(response.body().bytes());
                    sendUploadedMessage(bean, result);
                }
                @Override
                public void onFailure(Call call, final IOException e) {
                    // A failed network call is passed on as a null result, which both handlers
                    // treat as a send failure.
                    sendUploadedMessage(bean, null);
                }
            });
        }
    }


    /**
     * Synchronized on this, so replies from the worker and OkHttp threads are processed one at a
     * time; the route depends only on isSendGroupFile.
     */
    private synchronized void sendUploadedMessage(final SendFileMsgBean bean,String result) {
        Logger.debug("TAG", "SendFileMessageService.mySendMessage: bean="+bean);
        Logger.debug("TAG", "SendFileMessageService.mySendMessage: result="+result);
        if (!bean.isSendGroupFile()) {
            //单聊
            singleFileUploaded(bean, result);
        } else {
            //群聊
            groupFileUploaded(bean, result);
        }
    }

    private synchronized void groupFileUploaded(SendFileMsgBean bean, String result) {
        // Putting the literal first means a null result does not throw before the null test;
        // empty, null or 9999 all mark the row failed with an empty url.
        if ("".equals(result) || result == null || "9999".equals(result)) {
            //发送失败
            OperateGroupChatTable.getInstance(application, uid).updateMsgUrlAndSendState(bean.getInsertMessageIndex(),  "");
            refreshChattingList(bean.isSendGroupFile(), bean.getToUid());
        } else {
            ChartGrpResult resultBean;
            try {
                resultBean = GsonHelper.getInstance().fromJson(result, ChartGrpResult.class);
            } catch (Exception e) {
                Logger.error("TAG", "SendFileMessageService.multiChatMessageFileUploaded: e="+e.getMessage());
                // An unparsable reply uses updateSendState(false) and keeps the stored url, unlike
                // the other failure paths, which clear it.
                OperateGroupChatTable.getInstance(application, uid).updateSendState(bean.getInsertMessageIndex(), false);
                refreshChattingList(bean.isSendGroupFile(), bean.getToUid());
                e.printStackTrace();
                return;
            }
            // rt == 1 stores the url, refreshes the list and enqueues the mulchat request, whose
            // flag names the row that sendMessageSuccess or sendMessageFail sets. Any other rt marks
            // the row failed.
            if (resultBean.getRt() != 1) {
                OperateGroupChatTable.getInstance(application, uid).updateMsgUrlAndSendState(bean.getInsertMessageIndex(), "");
                refreshChattingList(bean.isSendGroupFile(), bean.getToUid());
            } else {
                OperateGroupChatTable.getInstance(application, uid).updateMsgUrlAndSendState(bean.getInsertMessageIndex(),  resultBean.getInfo().getResurl());
                refreshChattingList(bean.isSendGroupFile(), bean.getToUid());
                // The uploaded url and the message time are wrapped in Msg and serialized to JSON
                // as the text of the chat request.
                Msg msg = new Msg(resultBean.getInfo().getResurl(), String.valueOf(bean.getTime()));
                String message = GsonHelper.getInstance().toJson(msg);
                // The sender uid is read from PreferenceStore at this moment, not taken from the
                // uid field.
                MulchatRequest msgBean = new MulchatRequest(PreferenceStore.getInstance(application).getString("uid"), bean.getToUid(), bean.getMessageType(), message, 0, String.valueOf(bean.getTime()));
                msgBean.setFlag(bean.getInsertMessageIndex());
                // Passing this makes SendMessageQueue call sendMessageSuccess or sendMessageFail
                // with the row stored in the flag.
                SendMessageQueue.getInstance(application,uid).enqueue(new SendRequestBean("mulchat", msgBean, this));
            }
        }
    }

    /**单聊文件上传结果处理*/
    private synchronized void singleFileUploaded(SendFileMsgBean bean, String result) {
        Logger.debug("TAG", "SendFileMessageService.singleChatMessageFileUploaded: msgBean="+bean);
        Logger.debug("TAG", "SendFileMessageService.singleChatMessageFileUploaded: result="+result);
        // Same failure test as the group path, but the row is updated in ChattingHistoryTable.
        if ("".equals(result) || result == null || "9999".equals(result)) {
            //发送失败
            ChattingHistoryTable.getInstance(application, uid).updateSendStatusWithUrl(bean.getInsertMessageIndex(),  "");
            refreshChattingList(bean.isSendGroupFile(), bean.getToUid());
        } else {
            UpLoadFileSuccessResultBean resultBean;
            try {
                resultBean = GsonHelper.getInstance().fromJson(result, UpLoadFileSuccessResultBean.class);
            } catch (Exception e) {
                // A reply that cannot be parsed marks the row failed with an empty url and stops
                // here.
                ChattingHistoryTable.getInstance(application, uid).updateSendStatusWithUrl(bean.getInsertMessageIndex(), "");
                refreshChattingList(bean.isSendGroupFile(), bean.getToUid());
                e.printStackTrace();
                return;
            }
            Logger.debug("TAG", "SendFileMessageService.singleChatMessageFileUploaded: resultBean="+resultBean);
            // Both a non-empty bean and rt 1 are needed. Unlike the group path, no table update or
            // refresh happens on success until sendMessageSuccess runs.
            if (!CheckUtils.isEmpty(resultBean)
                    && resultBean.getRt() == 1) {
                //发送成功
                String uri = resultBean.getInfo().getResurl();
                Msg msg = new Msg(uri, String.valueOf(bean.getTime()));
                String message = GsonHelper.getInstance().toJson(msg);
                PeerchatBean chatBean = new PeerchatBean(PreferenceStore.getInstance(application).getString("uid"), bean.getToUid(), bean.getMessageType(), message, String.valueOf(bean.getTime()));
                chatBean.setFlag(bean.getInsertMessageIndex());
                Logger.debug("TAG", "SendFileMessageService.mySendMessage: chatBean="+chatBean);
                SendMessageQueue.getInstance(application,uid).enqueue(new SendRequestBean("peerchat", chatBean, this));
            } else {
                ChattingHistoryTable.getInstance(application, uid).updateSendStatusWithUrl(bean.getInsertMessageIndex(), "");
                refreshChattingList(bean.isSendGroupFile(), bean.getToUid());
            }
        }
    }

    /**
     * Picks one broadcast by comparing toId with AppConfig.chattingUid, the chat now open. With
     * chattingUid 42 and toId 42, a group message refreshes the group chat list and a single one
     * refreshes the chat list. With toId 7, or an empty chattingUid, only the history list refresh
     * is sent.
     */
    private void refreshChattingList(boolean isGroupChat, String toId) {
        Logger.debug("BroadcastReciverTAG", "SendFileMessageService.refreshChattingListDate: isGroupChat="+isGroupChat +", toId="+toId+", app.CurrentId="+ AppConfig.chattingUid);
        if (!CheckUtils.isEmpty(AppConfig.chattingUid) && AppConfig.chattingUid.equals(toId)) {
            if (isGroupChat) {
                application.sendBroadcast(new Intent("com.drateria.lm.refreshChattingGrpList.action.broadcast"));
            } else {
                Logger.debug("BroadcastReciverTAG", "SendFileMessageService.refreshChattingListDate: 发送单聊action");
                application.sendBroadcast(new Intent("com.drateria.lm.refreshChattingList.action.broadcast"));
            }
        } else {
            application.sendBroadcast(new Intent("com.drateria.lm.refreshChattingHistoryList.action.broadcast"));
        }
    }


    /**
     * running is cleared and notify is called under the lock, so a waiting worker wakes and leaves
     * the loop. A worker that is busy finishes its current message first. Clearing instance lets
     * getInstance build a new service, which shares the same static queue.
     */
    public void stop() {
        synchronized (worker) {
            running = false;
            worker.notify();
        }
        instance = null;
    }

    /**
     * getF tells which request type was sent, so the cast of getP matches the bean built in the
     * upload handlers; flag is the table row set with setFlag.
     */
    @Override
    public void sendMessageSuccess(SendRequestBean requestBean, long flag) {
        Logger.debug("TAG", "SendFileMessageService.sendMessageSuccess: requestBean="+requestBean);
        if ("mulchat".equals(requestBean.getF())) {
            OperateGroupChatTable.getInstance(application, uid).updateSendState(flag, true);
            refreshChattingList(true, ((MulchatRequest) requestBean.getP()).getGroupid());
        } else if ("peerchat".equals(requestBean.getF())) {
            // A fixed non-empty string is stored as the url for the row named by flag;
            // sendMessageFail passes null for the same row.
            ChattingHistoryTable.getInstance(application, uid).updateSendStatusWithUrl(flag,  "uri not null");
            refreshChattingList(false, ((PeerchatBean) requestBean.getP()).getTouid());
        }
    }

    @Override
    public void sendMessageFail(SendRequestBean requestBean, long flag) {
        /*消息发送失败*/
        Logger.debug("TAG", "SendFileMessageService.sendMessageFail: requestBean="+requestBean+", flag="+flag);
        if ("mulchat".equals(requestBean.getF())) {
            // Group failure only resets the send state, so the url stored after the upload is
            // kept.
            OperateGroupChatTable.getInstance(application, uid).updateSendState(flag, false);
            refreshChattingList(true, ((MulchatRequest) requestBean.getP()).getGroupid());
        } else if ("peerchat".equals(requestBean.getF())) {
            ChattingHistoryTable.getInstance(application, uid).updateSendStatusWithUrl(flag, null);
            refreshChattingList(false, ((PeerchatBean) requestBean.getP()).getTouid());
        }
    }
}
