package com.drateria.locationmanager.chat.packet;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.activity.SplashActivity;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.cache.OperateBubblingTable;
import com.drateria.locationmanager.chat.cache.OperateGroupChatTable;
import com.drateria.locationmanager.chat.cache.SysMessageTable;
import com.drateria.locationmanager.chat.activity.GroupChattingActivity;
import com.drateria.locationmanager.chat.bean.BaseMessageInfo;
import com.drateria.locationmanager.chat.bean.BubblingBean;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.chat.bean.GroupMessageInfo;
import com.drateria.locationmanager.chat.bean.Msg;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.sound.MessageSoundPlayer;
import com.drateria.locationmanager.chat.downfileservice.DownLoadFileService;
import com.drateria.locationmanager.chat.downfileservice.bean.Task;
import com.drateria.locationmanager.chat.systemmessage.bean.SysMessage;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.config.AppConfig2;
import com.drateria.locationmanager.location.parser.LocAuthRequester;

import java.lang.reflect.Field;
import java.util.ArrayDeque;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives XMPP packets, queues the Message ones and handles them by the "command" in their JSON
 * header. Chat messages are stored per user with media downloaded; friend and group events become
 * system messages. The fields from packetId to toUid hold the message in progress and are
 * overwritten by each one.
 */
public class MessagePacketListener implements DownLoadFileService.Callback, PacketListener {
    private String tag = MessagePacketListener.class.getSimpleName();
    private static MessagePacketListener instance;
    private ArrayDeque<Message> pendingMessages;
    private boolean processing;
    private Context context;
    private Application application;
    private Notification.Builder builder;
    private String packetId;
    private String timestamp;
    private String currentUid;
    private String fromUid;
    private String toUid;
    private String notificationText = "";

    @SuppressLint("NewApi")
    private MessagePacketListener(Context context) {
        this.pendingMessages = new ArrayDeque();
        this.processing = false;
        this.context = context;
        this.application = (Application) context.getApplicationContext();
        this.builder = new Notification.Builder(context);
    }

    /**
     * Only the first call creates the listener. Later calls replace context but keep the
     * application and builder captured at creation.
     */
    public static MessagePacketListener getInstance(Application context) {
        if (instance == null) {
            instance = new MessagePacketListener(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Runs on the thread that delivered the packet. The processing flag stops a nested
     * processPacket call from starting a second drain, and packets added meanwhile are picked up
     * by the running loop. Each message is caught on its own so a malformed one is logged and the
     * loop moves on. The 50 ms sleep spaces out consecutive messages.
     */
    private void drainQueue() {
        this.processing = true;
        while (this.pendingMessages.size() > 0) {
            try {
                this.processMessage((Message) this.pendingMessages.removeFirst());
                SystemClock.sleep(50L);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        this.processing = false;
    }

    @Override
    public void processPacket(Packet packet) {
        try {
            if (packet instanceof Message) {
                this.pendingMessages.add((Message) packet);
                if (!this.processing) {
                    this.drainQueue();
                }
            } else if (packet instanceof Presence) {
            }
        } catch (Exception e2) {
            Logger.error(this.tag, "failed to process packet:");
            e2.printStackTrace();
        }
    }

    /**
     * Synchronized on the listener, so messages are handled one at a time even when called from
     * more than one thread.
     */
    public synchronized void processMessage(Message packetFrom) throws JSONException {
        Logger.debug("TAG", "MyPacketListener.processMessage: packetFrom=" + packetFrom);
        try {
            // The logged-in uid picks which per-user tables are written. When the application
            // holds no user info, or its uid is empty, the "uid" preference is used instead.
            currentUid = ((WhereApplication) context.getApplicationContext()).getUserInfo().getUid();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("TAG", "MyPacketListener.processMessage: e=" + e.getMessage());
            currentUid = PreferenceStore.getInstance(application).getString("uid");
        }
        if (CheckUtils.isEmpty(currentUid)) {
            currentUid = PreferenceStore.getInstance(application).getString("uid");
        }
        Logger.debug("TAG", "MyPacketListener.processMessage: currentUid=" + currentUid);
        String msg = packetFrom.getBody();
        packetId = packetFrom.getPacketID();
        //消息来源
        fromUid = packetFrom.getFrom().split("@")[0];
        //消息发送去处
        toUid = packetFrom.getTo().split("@")[0];

        // The body and its "head" and "body" members are JSON text. A parse failure or a missing
        // key throws JSONException out of this method. The header key is read with the spelling
        // "timestemp".
        JSONObject msgJson = new JSONObject(msg);
        JSONObject headJsonObj = new JSONObject(msgJson.getString("head"));
        JSONObject bodyJsonObj = new JSONObject(msgJson.getString("body"));
        // System push handlers store this header value. Chat handlers replace it with the time
        // inside the message body.
        timestamp = headJsonObj.getString("timestemp");

        String command = headJsonObj.getString("command");
        Logger.debug("TAG", "MyPacketListener.processMessage: msgJson=" + msgJson);
        Logger.debug("TAG", "MyPacketListener.processMessage: headJsonObj=" + headJsonObj);
        Logger.debug("TAG", "MyPacketListener.processMessage: bodyJsonObj=" + bodyJsonObj);
        Logger.debug("TAG", "MyPacketListener.processMessage: command=" + command);
        //单聊消息接收
        if ("peermsg".equals(command)) {
            singleChatting(headJsonObj, bodyJsonObj);
        }
        //群聊接收
        else if ("mulmsg".equals(command)) {
            groupChatting(headJsonObj, bodyJsonObj);
        }
        //请求加好友推送
        else if ("addfrd".equals(command)) {
            addFriendPush(bodyJsonObj);
        }
        //请求加好友
        else if ("reqaddfrd".equals(command)) {
            requestAddFriendPush(bodyJsonObj);
        }
        //删除好友
        else if ("delfrd".equals(command)) {
            deleteFriendPush(bodyJsonObj);
        }
        //申请加入群组的推送
        else if ("intogroup".equals(command)) {
            joinGroupPush(bodyJsonObj);
        }
        //邀请加入群组的推送
        else if ("invitetogroup".equals(command)) {
            inviteToGroupPush(bodyJsonObj);
        }
        //审核邀请加入群组的回执推送
        else if ("reqinvitetogroup".equals(command)) {
            reqInviteToGroupPush(bodyJsonObj);
        }
        //审核加入群组的回执推送
        else if ("reqintogroup".equals(command)) {
            reqIntoGroupPush(bodyJsonObj);
        }
        //组长删除群成员
        else if ("removegroupuser".equals(command)) {
            removeFromGroupPush(bodyJsonObj);
        }
        //解散群组(群主解散、群主删除)
        else if ("disgroup".equals(command)) {
            dissolveGroupPush(bodyJsonObj);
        }
    }

    private void groupChatting(JSONObject headJsonObj, JSONObject bodyJsonObj) {
        JSONObject uinfoJsonObj;
        JSONObject ginfoJsonObj;
        try {
            // Malformed uinfo or ginfo drops the message with only a stack trace.
            uinfoJsonObj = new JSONObject(bodyJsonObj.getString("uinfo"));//用户信息
            Logger.debug("TAG", "MyPacketListener.groupChatting: uinfo=" + uinfoJsonObj);
            ginfoJsonObj = new JSONObject(bodyJsonObj.getString("ginfo"));//群组信息
            Logger.debug("TAG", "MyPacketListener.groupChatting: ginfo=" + ginfoJsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String username;
        String headPic;
        String msgBody;
        String msgType;
        String msgUri;
        try {
            timestamp = headJsonObj.getString("timestemp");
            username = uinfoJsonObj.getString("unm");
            toUid = uinfoJsonObj.getString("uid");
            headPic = uinfoJsonObj.getString("avatar");
            msgBody = bodyJsonObj.getString("msg");
            msgType = bodyJsonObj.getString("msgtype");
            // From here on fromUid holds the group id and toUid the sender's uid, so
            // notifyChatUpdate, the unread bubble and the download task are keyed by the group
            // rather than by the person.
            fromUid = ginfoJsonObj.getString("groupid");

            Msg msg = GsonHelper.getInstance().fromJson(msgBody, Msg.class);
            msgUri = msg.getSrcUri();
            timestamp = msg.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Logger.debug("TAG", "MyPacketListener.groupChatting: msgUri=" + msgUri);
        GroupMessageInfo msgInfo = new GroupMessageInfo(toUid, username, headPic, fromUid, null, msgBody, msgType, 1, timestamp, "IN");
        // Each listed type is stored first. For pic, gif, audio and file a download is also
        // queued, and its callback stores the local path and refreshes the chat. Types not matched
        // here are neither stored nor downloaded, but still reach notifyUser.
        if (CheckUtils.isEmpty(msgType) || !"txt".equals(msgType)) {
            if (CheckUtils.isEmpty(msgType) || !"pic".equals(msgType)) {
                if (CheckUtils.isEmpty(msgType) || !"gif".equals(msgType)) {
                    if (CheckUtils.isEmpty(msgType) || !"audio".equals(msgType)) {
                        if (CheckUtils.isEmpty(msgType) || !"file".equals(msgType)) {
                            if (!CheckUtils.isEmpty(msgType) && "txtf".equals(msgType)) {
                                Logger.debug(this.tag, "接受到含表情的信息");
                                long index = OperateGroupChatTable.getInstance((Application) context.getApplicationContext(), this.currentUid).insertMessage(msgInfo);
                                // An insert result of -212 stops the handler, so no download,
                                // refresh or notification follows.
                                if (index == -212L) {
                                    return;
                                }
                                notifyChatUpdate(fromUid);
                            }
                        } else {
                            Logger.debug(this.tag, "接受到的信息" + msgBody);
                            // The file name is the text after the last '/', so "a/b/report.pdf"
                            // gives "report.pdf". A URI with no '/' is used whole, since
                            // lastIndexOf returns -1.
                            String filename = msgUri.substring(msgUri.lastIndexOf("/") + 1, msgUri.length());
                            msgInfo.setMsgUrl(msgUri);
                            msgInfo.setIsSendSuccessed(0);
                            msgInfo.setFilename(filename);
                            long index = OperateGroupChatTable.getInstance((Application) context.getApplicationContext(), this.currentUid).insertMessage(msgInfo);
                            if (index == -212L) {
                                return;
                            }
                            // Group downloads pass true and an anonymous callback that writes to
                            // the group table. Single-chat downloads pass false and this listener,
                            // whose onResult picks the table by uid length.
                            DownLoadFileService.getInstance((Application) context.getApplicationContext()).addTask(new Task(true, new DownLoadFileService.Callback() {
                                @Override
                                public void onResult(Task task, Bundle bundle) {
                                    int flagOperateResult = bundle.getInt("flag");
                                    String insertIndex = bundle.getString("insertIndex");
                                    String filePath = bundle.getString("filePath");
                                    if (flagOperateResult == 0) {
                                        OperateGroupChatTable.getInstance((Application) MessagePacketListener.this.context.getApplicationContext(), MessagePacketListener.this.currentUid).updateLocalPath(insertIndex, filePath);
                                        MessagePacketListener.this.notifyChatUpdate(MessagePacketListener.this.fromUid);
                                    }
                                }
                            }, msgUri, toUid, fromUid, AppConfig2.fileDir, 2, index, timestamp, "IN"));
                        }
                    } else {
                        msgInfo.setMsgUrl(msgUri);
                        msgInfo.setIsSendSuccessed(0);
                        long index = OperateGroupChatTable.getInstance((Application) context.getApplicationContext(), this.currentUid).insertMessage(msgInfo);
                        if (index == -212L) {
                            return;
                        }
                        DownLoadFileService.getInstance((Application) context.getApplicationContext()).addTask(new Task(true, new DownLoadFileService.Callback() {
                            @Override
                            public void onResult(Task task, Bundle bundle) {
                                int flagOperateResult = bundle.getInt("flag");
                                String insertIndex = bundle.getString("insertIndex");
                                String filePath = bundle.getString("filePath");
                                if (flagOperateResult == 0) {
                                    OperateGroupChatTable.getInstance((Application) MessagePacketListener.this.context.getApplicationContext(), MessagePacketListener.this.currentUid).updateLocalPath(insertIndex, filePath);
                                    MessagePacketListener.this.notifyChatUpdate(MessagePacketListener.this.fromUid);
                                }

                                Logger.debug("radio ------", "callback    1");
                            }
                        }, msgUri, toUid, fromUid, AppConfig2.audioDir, 0, index, timestamp, "IN"));
                    }
                } else {
                    Logger.debug(this.tag, "接受到的图片信息" + msgBody);
                    msgInfo.setMsgUrl(msgUri);
                    msgInfo.setIsSendSuccessed(0);
                    long index = OperateGroupChatTable.getInstance((Application) context.getApplicationContext(), this.currentUid).insertMessage(msgInfo);
                    if (index == -212L) {
                        return;
                    }
                    DownLoadFileService.getInstance((Application) context.getApplicationContext()).addTask(new Task(true, new DownLoadFileService.Callback() {
                        @Override
                        public void onResult(Task task, Bundle bundle) {
                            int flagOperateResult = bundle.getInt("flag");
                            String insertIndex = bundle.getString("insertIndex");
                            String filePath = bundle.getString("filePath");
                            if (flagOperateResult == 0) {
                                OperateGroupChatTable.getInstance((Application) MessagePacketListener.this.context.getApplicationContext(), MessagePacketListener.this.currentUid).updateLocalPath(insertIndex, filePath);
                                MessagePacketListener.this.notifyChatUpdate(MessagePacketListener.this.fromUid);
                            }

                            Logger.debug("radio ------", "callback    1");
                        }
                    }, msgUri, toUid, fromUid, AppConfig2.gifDir, 1, index, timestamp, "IN"));
                }
            } else {
                Logger.debug(this.tag, "接受到的图片信息" + msgBody);
                msgInfo.setMsgUrl(msgUri);
                msgInfo.setIsSendSuccessed(0);
                long index = OperateGroupChatTable.getInstance((Application) context.getApplicationContext(), this.currentUid).insertMessage(msgInfo);
                if (index == -212L) {
                    return;
                }
                DownLoadFileService.getInstance((Application) context.getApplicationContext()).addTask(new Task(true, new DownLoadFileService.Callback() {
                    @Override
                    public void onResult(Task task, Bundle bundle) {
                        int flagOperateResult = bundle.getInt("flag");
                        String insertIndex = bundle.getString("insertIndex");
                        String filePath = bundle.getString("filePath");
                        if (flagOperateResult == 0) {
                            OperateGroupChatTable.getInstance((Application) MessagePacketListener.this.context.getApplicationContext(), MessagePacketListener.this.currentUid).updateLocalPath(insertIndex, filePath);
                            MessagePacketListener.this.notifyChatUpdate(MessagePacketListener.this.fromUid);
                        }

                        Logger.debug("radio ------", "callback    1");
                    }
                }, msgUri, toUid, fromUid, AppConfig2.picDir, 1, index, timestamp, "IN"));
            }
        } else {
            long index = OperateGroupChatTable.getInstance((Application) context.getApplicationContext(), this.currentUid).insertMessage(msgInfo);
            if (index == -212L) {
                return;
            }
            notifyChatUpdate(fromUid);
        }

        try {
            notifyUser(msgInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("TAG", "MyPacketListener.groupChatting: e=" + e.getMessage());
        }
    }

    private void singleChatting(JSONObject headJsonObj, JSONObject bodyJsonObj) throws JSONException {
        Logger.debug("SingleChatMsg", "MyPacketListener.singleChatting: 获取单聊消息bodyJson=" + bodyJsonObj);
        toUid = bodyJsonObj.getString("touid");
        String senderUid = bodyJsonObj.getString("uid");
        // The uid claimed in the body must equal the local part of the packet's sender JID;
        // otherwise the message is dropped with an error log and nothing is stored or notified.
        if (fromUid == null || !fromUid.equals(senderUid)) {
            Logger.error("TAG", "MyPacketListener.singleChatting: uid does not match packet sender, from=" + fromUid + ", uid=" + senderUid);
            return;
        }
        String msgType = bodyJsonObj.getString("msgtype");
        String msgBody = bodyJsonObj.getString("msg");

        // The msg field must itself be a JSON object. It is serialized again before Gson, so
        // msgUri and the time come from that object.
        JSONObject msgJsonObj = new JSONObject(msgBody);
        Msg msg = GsonHelper.getInstance().fromJson(msgJsonObj.toString(), Msg.class);
        String msgUri = msg.getSrcUri();
        timestamp = msg.getTime();
        Logger.debug("TAG", "MyPacketListener.singleChatting: msgUri=" + msgUri);

        ChattingMessageInfo msgInfo = new ChattingMessageInfo(this.packetId, "IN", toUid, fromUid, msgType, msgBody, 1, timestamp);
        // 聊天者头像
        FriendInfo isFriend = ContactsDatabase.getInstance((Application) context.getApplicationContext(), currentUid).queryFriend(fromUid);
        if (CheckUtils.isEmpty(isFriend)) {
            Logger.error("TAG", "MyPacketListener.singleChatting: 查询当前用户失败，已与当前用户解除好友关系，queryFriend==null!");
            msgInfo.setFromName(fromUid);
        } else {
            msgInfo.setFromAvatar(isFriend.getAvatar());
            msgInfo.setFromName(CheckUtils.isEmpty(isFriend.getMark()) ? isFriend.getNm() : isFriend.getMark());
        }

        Logger.debug("TAG", "MyPacketListener.singleChatting: msgInfo=" + msgInfo);

        if (CheckUtils.isEmpty(msgType) || !"txt".equals(msgType)) {
            if (!CheckUtils.isEmpty(msgType) && "txtf".equals(msgType)) {
                long index = ChattingHistoryTable.getInstance(this.application, this.currentUid).insertMessage(msgInfo);
                if (index == -212L) {
                    return;
                }

                notifyChatUpdate(fromUid);
            } else if (!CheckUtils.isEmpty(msgType) && "audio".equals(msgType)) {
                msgInfo.setMsgUrl(msgUri);
                msgInfo.setIsSendSuccessed(0);
                long index = ChattingHistoryTable.getInstance(this.application, this.currentUid).insertMessage(msgInfo);
                if (index == -212L) {
                    return;
                }

                // Media messages refresh the chat only after the download finishes, through
                // onResult, while text types refresh at once.
                DownLoadFileService.getInstance((Application) context.getApplicationContext()).addTask(new Task(false, this, msgUri, fromUid, fromUid, AppConfig2.audioDir, 0, index, timestamp,"IN"));
            } else if (!CheckUtils.isEmpty(msgType) && ("pic".equals(msgType) || "gif".equals(msgType))) {
                msgInfo.setMsgUrl(msgUri);
                msgInfo.setIsSendSuccessed(0);
                long index = ChattingHistoryTable.getInstance(this.application, this.currentUid).insertMessage(msgInfo);
                if (index == -212L) {
                    return;
                }

                DownLoadFileService.getInstance((Application) context.getApplicationContext()).addTask(new Task(false, this, msgUri, toUid, fromUid, AppConfig2.picDir, 1, index, timestamp, "IN"));
            } else if (!CheckUtils.isEmpty(msgType) && "file".equals(msgType)) {
                String filename = msgUri.substring(msgUri.lastIndexOf("/") + 1, msgUri.length());
                msgInfo.setMsgUrl(msgUri);
                msgInfo.setFileName(filename);
                msgInfo.setIsSendSuccessed(0);
                long index = ChattingHistoryTable.getInstance(this.application, this.currentUid).insertMessage(msgInfo);
                if (index == -212L) {
                    return;
                }

                DownLoadFileService.getInstance((Application) context.getApplicationContext()).addTask(new Task(false, this, msgUri, toUid, fromUid, AppConfig2.fileDir, 2, index, timestamp, "IN"));
            }
        } else {
            long index = ChattingHistoryTable.getInstance((Application) context.getApplicationContext(), this.currentUid).insertMessage(msgInfo);
            Logger.debug("TAG", "MyPacketListener.singleChatting: insert=" + index);
            if (index == -212L) {
                return;
            }

            notifyChatUpdate(fromUid);
        }

        try {
            notifyUser(msgInfo); //用户唤醒
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("TAG", "MyPacketListener.groupChatting: e=" + e.getMessage());
        }
    }

    // 1
    // 请求加好友推送
    private void addFriendPush(JSONObject bodyJsonObj) {
        Logger.debug("TAG", "MyPacketListener.addFriendPush: body=" + bodyJsonObj);
        try {
            String addUid = bodyJsonObj.getString("adduid");
            String addUname = bodyJsonObj.getString("adduname");
            String addUAvatar = bodyJsonObj.optString("frduavatar");
            // state = -1(未处理)
            SysMessage newMsg = new SysMessage(currentUid, addUid, addUname, addUAvatar, "", "", -1, 0, 0, timestamp);
            String content = addUname + getStringRes(R.string.request_to_be_your_friend);
            newMsg.setShowTitle(getStringRes(R.string.system_noto));
            newMsg.setShowContent(content);
            long index = SysMessageTable.getInstance((Application) context.getApplicationContext(), currentUid).insertSysMessage(newMsg);
            if (index != -1) {
                notifySysMessage(newMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("TAG", "MyPacketListener.addFriendPush: e=" + e.getMessage());
        }
    }

    // 2
    // 加好友请求的回执推送
    private void requestAddFriendPush(JSONObject bodyJsonObject) {
        Logger.debug("TAG", "MyPacketListener.requestAddFrinendPush: body=" + bodyJsonObject);
        // Sent before the body is parsed, so the friend list refreshes even when the push is
        // malformed.
        context.sendBroadcast(new Intent("com.drateria.locationmanager.action.refreshfrd"));
        try {
            // 接受好友请求后主动添加好友初始化定位权限
            String otherSideId = bodyJsonObject.getString("frduid");//对方id
            String otherSideName = bodyJsonObject.getString("frduname");//对方姓名
            String otherSideAvatar = bodyJsonObject.getString("frduavatar");//对方头像
            int reqType = bodyJsonObject.getInt("reqtype");//表示对方是否同意
            // state = 1(已处理)
            SysMessage msg = new SysMessage(currentUid, otherSideId, otherSideName, otherSideAvatar, "", "", reqType, 1, 0, timestamp);
            msg.setShowContent(otherSideName + (reqType == 1 ? getStringRes(R.string.agree) : getStringRes(R.string.refuse)) + getStringRes(R.string.added_you_to_friend));
            msg.setShowTitle(getStringRes(R.string.system_noto));
            long index = SysMessageTable.getInstance((Application) this.context.getApplicationContext(), this.currentUid).insertSysMessage(msg);
            // An accepted request asks for location authorization toward the new friend whether or
            // not the system message was stored.
            if (reqType == 1) {
                LocAuthRequester.requestAuthorization((Application) this.context.getApplicationContext(), otherSideId, this.currentUid, "yes", "user");
            }
            if (index != -1) {
                notifySysMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 3 对方删除好友
    private void deleteFriendPush(JSONObject fromUid) {
        try {
            String deleteUid = fromUid.getString("frduid");
            String deleteUname = fromUid.getString("frduname");
            String headPic = fromUid.optString("frduavatar");

            Intent intent = new Intent("com.drateria.locationmanager.action.refreshfrd");
            intent.putExtra("uid", deleteUid);
            this.context.sendBroadcast(intent);
            // state = -1(未处理)
            SysMessage deleteMsg = new SysMessage(this.currentUid, deleteUid, deleteUname, headPic, "", "", -1, 2, 0, this.timestamp);
            String content = deleteUname + getStringRes(R.string.and_you_are_relieved_of_your_friends);
            deleteMsg.setShowContent(content);
            deleteMsg.setShowTitle(getStringRes(R.string.system_noto));
            Logger.debug("TAG", "MyPacketListener.deleteFriendPush: newMsg=" + deleteMsg);
            SysMessageTable sysMessageTable = SysMessageTable.getInstance((Application) this.context.getApplicationContext(), this.currentUid);
            long index = sysMessageTable.insertSysMessage(deleteMsg);
            Logger.debug("TAG", "MyPacketListener.deleteFriendPush: index=" + index);
            // Notifies only for a non-negative row id, while the other handlers test for exactly
            // -1.
            if (index >= 0L)
                notifySysMessage(deleteMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 4
    // 加入群组申请Push
    private void joinGroupPush(JSONObject bodyJsonObject) {
        try {
            String uid = bodyJsonObject.getString("requid");
            String unm = bodyJsonObject.getString("reqname");
            String avatar = bodyJsonObject.getString("frduavatar");
            String groupId = bodyJsonObject.getString("groupid");

            // state = -1(未处理)
            SysMessage applyMsg = new SysMessage(this.currentUid, uid, unm, avatar, groupId, "", -1, 3, 0, this.timestamp);
            // The text shows the raw group id rather than a group name.
            String content = unm + getStringRes(R.string.application_to_join) + groupId;
            applyMsg.setShowContent(content);
            applyMsg.setShowTitle(getStringRes(R.string.system_noto));
            long index = SysMessageTable.getInstance((Application) context.getApplicationContext(), this.currentUid).insertSysMessage(applyMsg);
            if (index != -1)
                notifySysMessage(applyMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    //5
    private void inviteToGroupPush(JSONObject bodyJsonObject) {
        try {
            String invId = bodyJsonObject.getString("invuid");
            String invName = bodyJsonObject.getString("invname");
            String invAva = bodyJsonObject.getString("frduavatar");
            String groupId = bodyJsonObject.getString("groupid");
            String groupName = bodyJsonObject.getString("groupname");

            SysMessage newSysMsg = new SysMessage(this.currentUid, invId, invName, invAva, groupId, groupName, -1, 4, 0, this.timestamp);
            // The group name is decoded only for display; the SysMessage keeps it as received.
            String content = invName + getStringRes(R.string.invite_you_to_join) + TranscodeUtils.getInstance().decode(groupName);
            newSysMsg.setShowContent(content);
            newSysMsg.setShowTitle(getStringRes(R.string.system_noto));
            Logger.debug("TAG", "MyPacketListener.inviteToGroupPush: newSysMsg=" + newSysMsg);
            SysMessageTable sysMessageTable = SysMessageTable.getInstance((Application) context.getApplicationContext(), this.currentUid);
            long index = sysMessageTable.insertSysMessage(newSysMsg);
            Logger.debug("TAG", "MyPacketListener.inviteToGroupPush: index=" + index);

            if (index != -1) {
                notifySysMessage(newSysMsg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //6
    private void reqInviteToGroupPush(JSONObject bodyJsonObject) {
        try {
            String invatedId = bodyJsonObject.getString("uid");
            String invatedName = bodyJsonObject.getString("name");
            String groupId = bodyJsonObject.getString("groupid");
            String groupName = bodyJsonObject.getString("groupname");
            String invAva = bodyJsonObject.getString("frduavatar");
            int reqType = bodyJsonObject.getInt("reqtype");

            SysMessage msg = new SysMessage(this.currentUid, invatedId, invatedName, invAva, groupId, groupName, reqType, 5, 0, this.timestamp);
            String content = invatedName + " " + (reqType == 1 ? getStringRes(R.string.agree) : getStringRes(R.string.refuse)) + getStringRes(R.string.joined_your_group) + TranscodeUtils.getInstance().decode(groupName);
            msg.setShowContent(content);
            msg.setShowTitle(getStringRes(R.string.system_noto));
            long index = SysMessageTable.getInstance((Application) this.context.getApplicationContext(), this.currentUid).insertSysMessage(msg);
            if (index != -1)
                notifySysMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //7
    private void reqIntoGroupPush(JSONObject bodyJsonObject) {
        try {
            String groupid = bodyJsonObject.getString("groupid");
            String groupName = bodyJsonObject.getString("groupname");
            String invAva = bodyJsonObject.getString("groupavatar");
            int reqType = bodyJsonObject.getInt("reqtype");

            // The current user is passed for both uid arguments and the name is left empty.
            SysMessage msg = new SysMessage(this.currentUid, this.currentUid, "", invAva, groupid, groupName, reqType, 6, 0, this.timestamp);
            String content = getStringRes(R.string.main_group) + (reqType == 1 ? getStringRes(R.string.agree) : getStringRes(R.string.refuse)) + getStringRes(R.string.your_join) + TranscodeUtils.getInstance().decode(groupName);
            msg.setShowContent(content);
            msg.setShowTitle(getStringRes(R.string.system_noto));
            long index = SysMessageTable.getInstance((Application) this.context.getApplicationContext(), this.currentUid).insertSysMessage(msg);
            // The group list refresh is sent only when the request was accepted and the message
            // was stored.
            if (index != -1) {
                if (reqType == 1) { //如果加入了群组则需要刷新群组列表
                    context.sendBroadcast(new Intent("com.drateria.locationmanager.action.refreshgrp"));
                }
                notifySysMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //8
    //移除群成员推送，Users
    private void removeFromGroupPush(JSONObject bodyJsonObject) {
        try {
            String remName = bodyJsonObject.getString("remname");//移除者
            String groupId = bodyJsonObject.getString("groupid");
            String groupName = bodyJsonObject.getString("groupname");
            String groupAvatar = bodyJsonObject.getString("groupavatar");
            // The "uid" extra carries the group id. removedGroupByLeader is true here and false
            // for a dissolved group. The broadcast goes out before the system message is stored.
            Intent intent = new Intent("com.drateria.locationmanager.action.refreshgrp");
            intent.putExtra("uid", groupId);
            intent.putExtra("removedGroupByLeader", true);
            context.sendBroadcast(intent);

            SysMessage newSysMsg = new SysMessage(this.currentUid, this.currentUid, remName, groupAvatar, groupId, groupName, -1, 7, 0, this.timestamp);
            newSysMsg.setShowTitle(getStringRes(R.string.system_noto));
            String content = remName + getStringRes(R.string.remove_you) + TranscodeUtils.getInstance().decode(groupName);
            newSysMsg.setShowContent(content);

            long index = SysMessageTable.getInstance((Application) context.getApplicationContext(), this.currentUid).insertSysMessage(newSysMsg);
            if (index != -1) {
                notifySysMessage(newSysMsg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //9 Users
    //解散群组(群主删除、群主解散的广播)
    private void dissolveGroupPush(JSONObject bodyJsonObject) {
        try {
            String disName = bodyJsonObject.getString("disname");//解散者
            String groupId = bodyJsonObject.getString("groupid");
            String groupName = bodyJsonObject.getString("groupname");
            String groupAvatar = bodyJsonObject.getString("frduavatar");
            Intent intent = new Intent("com.drateria.locationmanager.action.refreshgrp");
            intent.putExtra("uid", groupId);
            intent.putExtra("removedGroupByLeader", false);
            context.sendBroadcast(intent);

            SysMessage newSysMsg = new SysMessage(this.currentUid, groupId, disName, groupAvatar, groupId, groupName, -1, 8, 0, this.timestamp);
            String content = disName + getStringRes(R.string.dissolved) + TranscodeUtils.getInstance().decode(groupName);
            newSysMsg.setShowContent(content);
            newSysMsg.setShowTitle(getStringRes(R.string.system_noto));

            long index = SysMessageTable.getInstance((Application) context.getApplicationContext(), this.currentUid).insertSysMessage(newSysMsg);
            if (index != -1) {
                notifySysMessage(newSysMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void notifySysMessage(SysMessage sysMessage) {
        // A system notification is posted only in offline mode. The broadcast, the sound and the
        // unread update under "1000000" happen every time.
        if (AppConfig.offlineMode) {
            Intent intent = new Intent(this.context, SplashActivity.class);
            this.showNotification(intent, sysMessage.getShowTitle(), sysMessage.getShowContent());
        }
        this.context.sendBroadcast(new Intent("com.drateria.lm.SysMessage.action.broadcast"));
        notifyChatUpdate("1000000");
    }

    // 显示 notification
    private void showNotification(Intent intent, String title, String content) {
        Logger.debug("TAG", "MyPacketListener.backgroundNotification: title=" + title + ", content=" + content);
        // 0x10000000 is PendingIntent.FLAG_CANCEL_CURRENT, so the previous intent with request
        // code 0 is cancelled and the newest extras are the ones delivered.
        PendingIntent p = PendingIntent.getActivity(this.context, 0, intent, 0x10000000);
        // A fresh builder per notification replaces the one made in the constructor, so no
        // settings carry over between notifications.
        this.builder = new Notification.Builder(this.context)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(p)
                .setDefaults(Notification.DEFAULT_LIGHTS);
        Notification noti = this.builder.build();

        // Replaces every flag the builder set with 16, Notification.FLAG_AUTO_CANCEL, alone.
        noti.flags = 16;
        // The badge is attached before posting so it travels with the notification. The launcher
        // icon id doubles as the notification id, so each new notification replaces the one still
        // shown.
        setXiaomiBadge(noti);
        ((WhereApplication) this.context.getApplicationContext()).notificationManager.notify(R.mipmap.ic_launcher, noti);
    }

    // 唤醒
    @SuppressLint("NewApi")
    @Deprecated
    private void notifyUser(BaseMessageInfo msgInfo) throws JSONException {
        // Notifies only in offline mode.
        if (AppConfig.offlineMode) {
            Logger.debug("TAG", "MyPacketListener.notificationUser: runBackground");
            Intent runActivity = null;
            String name = null;
            // 群组
            if (msgInfo instanceof GroupMessageInfo || this.fromUid.length() != 7) {
                GroupMessageInfo groupMsgInfo = (GroupMessageInfo) msgInfo;
                if ("txt".equals(msgInfo.getMsgType())) {//文本消息
                    notificationText = getStringRes(R.string.home_chat);
                } else if ("audio".equals(msgInfo.getMsgType())) {//语音
                    notificationText = getStringRes(R.string.message_type_audio);
                } else if ("pic".equals(msgInfo.getMsgType()) || "gif".equals(msgInfo.getMsgType())) {//图片
                    notificationText = getStringRes(R.string.message_type_pic);
                } else if ("file".equals(msgInfo.getMsgType())) {//文件
                    notificationText = getStringRes(R.string.message_type_file);
                } else if ("txtf".equals(msgInfo.getMsgType())) {//表情
                    notificationText = getStringRes(R.string.message_type_face);
                }
                notificationText = getStringRes(R.string.encryption_group) + notificationText;
                runActivity = new Intent(this.context, GroupChattingActivity.class);
                runActivity.putExtra("grpID", groupMsgInfo.getGroupid());
                runActivity.putExtra("grpName", groupMsgInfo.getGroupname());
                Logger.debug("TAG", "MyPacketListener.notificationUser: groupName=" + groupMsgInfo.getGroupname());
                name = CheckUtils.isEmpty(groupMsgInfo.getGroupname()) ? groupMsgInfo.getGroupid() : TranscodeUtils.getInstance().decode(groupMsgInfo.getGroupname());

            } else {
                // Single chats open SplashActivity. The title uses the friend's remark (index 1)
                // when set, otherwise the name (index 0).
                if (msgInfo instanceof ChattingMessageInfo || !"1000000".equals(this.fromUid)) {
                    runActivity = new Intent(this.context, SplashActivity.class);
                    ChattingMessageInfo chMsgInfo = (ChattingMessageInfo) msgInfo;
                    ContactsDatabase contactsDB = ContactsDatabase.getInstance((Application) context.getApplicationContext(), PreferenceStore.getInstance((Application) context.getApplicationContext()).getString("uid"));
                    String[] nameAndMark = contactsDB.queryFriendNameAndMark(chMsgInfo.getFriendUid());
                    if (!CheckUtils.isEmpty(nameAndMark)) {
                        name = nameAndMark[1];
                        name = CheckUtils.isEmpty(name) ? nameAndMark[0] : name;
                    }
                    if ("txt".equals(msgInfo.getMsgType())) {//文本消息
                        Msg msg = GsonHelper.getInstance().fromJson(new JSONObject(chMsgInfo.getMsgBody()).toString(), Msg.class);
                        notificationText = getStringRes(R.string.home_chat);
                    } else if ("audio".equals(msgInfo.getMsgType())) {//语音
                        notificationText = getStringRes(R.string.message_type_audio);
                    } else if ("pic".equals(msgInfo.getMsgType()) || "gif".equals(msgInfo.getMsgType())) {//图片
                        notificationText = getStringRes(R.string.message_type_pic);
                    } else if ("file".equals(msgInfo.getMsgType())) {//文件
                        notificationText = getStringRes(R.string.message_type_file);
                    } else if ("txtf".equals(msgInfo.getMsgType())) {//表情
                        notificationText = getStringRes(R.string.message_type_face);
                    }
                    notificationText = getStringRes(R.string.encryption_friends) + notificationText;
                } else {
                    Log.e(this.tag, "MyPacketListener.notificationUser: 收到消息通知非群组，非好友！无法发送系统通知！");
                    return;
                }
            }

            String title = context.getResources().getString(R.string.come_from) + name + getStringRes(R.string.message);
            this.showNotification(runActivity, title, notificationText);
        }
    }


    /**
     * 设置小米角标
     *
     * @param noti Notification
     */
    private void setXiaomiBadge(Notification noti) {
        Logger.debug("TAG", "MyPacketListener.wrapXiaomi: noti=" + noti);
        // Runs only when Build.MANUFACTURER matches the string below, ignoring case. The unread
        // count comes from the current user's bubbling table.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            int count = OperateBubblingTable.getInstance((Application) this.context.getApplicationContext(), this.currentUid).getNotReadCount();
            try {
                // Reflection sets messageCount on a vendor notification object and attaches it
                // through the notification's extraNotification field. Where these do not exist the
                // lookups throw and the broadcast below is used.
                Object miui = Class.forName("android.app.MiuiNotification");
                if (miui != null) {
                    Object miuiNoti = ((Class) miui).newInstance();
                    Field field = ((Class) miui).getDeclaredField("messageCount");
                    field.setAccessible(true);
                    field.set(miuiNoti, count);
                    field = noti.getClass().getField("extraNotification");
                    field.setAccessible(true);
                    field.set(noti, miuiNoti);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 反射失败时改用广播设置角标
                Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
                localIntent.putExtra("android.intent.extra.update_application_component_name", this.context.getPackageName() + "/" + getLauncherActivityName(this.context));
                // A count of 3 sends "3", and a count of 0 sends an empty text. The component is
                // the package name, '/', then the launcher activity class.
                localIntent.putExtra("android.intent.extra.update_application_message_text", String.valueOf(count == 0 ? "" : count));
                this.context.sendBroadcast(localIntent);
            }
        }
    }

    // 获取启动Activity的类名
    private static String getLauncherActivityName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setPackage(context.getPackageName());
        intent.addCategory("android.intent.category.LAUNCHER");
        // 65536 is PackageManager.MATCH_DEFAULT_ONLY. When that finds nothing, the query is
        // repeated without the flag. The package must declare a MAIN/LAUNCHER activity for the
        // result to be non-null.
        ResolveInfo resolveInfo = pm.resolveActivity(intent, 65536);
        if (resolveInfo == null) {
            resolveInfo = pm.resolveActivity(intent, 0);
        }

        return resolveInfo.activityInfo.name;
    }


    /**
     * id的类型可以是群组id也可以是好友id
     * 理应单聊和群聊的历史记录应与之对应
     */
    private void updateUnread(Context context, String id) {
        // Unread is recorded only when the id is not the chat currently open
        // (AppConfig.chattingUid); an open chat gets a list refresh instead.
        if (CheckUtils.isEmpty(AppConfig.chattingUid) || !AppConfig.chattingUid.equals(id)) {
            Logger.debug("TAG", "MyPacketListener.readOrUnreadList: 更新未读消息id=" + id);
            OperateBubblingTable instance = OperateBubblingTable.getInstance((Application) context.getApplicationContext(), this.currentUid);
            BubblingBean bubblingBean = new BubblingBean(id);
            instance.addBubbling(bubblingBean);

            context.sendBroadcast(new Intent("com.drateria.lm.refreshChattingHistoryList.action.broadcast"));//刷新聊天列表最新消息未读
        } else {
            Logger.debug("TAG", "MyPacketListener.refreshChattingList: 处于当前界面，不需要更新未读消息id=" + id);
            // Seven-character ids are treated as single-chat peers and any other length as a
            // group. "1000000" is the id notifySysMessage passes, so it refreshes neither list.
            // For example, "1234567" refreshes the single chat, "1000000" refreshes nothing, and a
            // longer group id refreshes the group chat.
            if (id.length() == 7 && !"1000000".equals(id)) {
                context.sendBroadcast(new Intent("com.drateria.lm.refreshChattingList.action.broadcast"));//刷新单聊未读消息
            } else if (id.length() != 7) {
                context.sendBroadcast(new Intent("com.drateria.lm.refreshChattingGrpList.action.broadcast"));//刷新群聊未读消息
            }
        }
    }

    private void notifyChatUpdate(String id) {
        // The sound plays for every update, including one for the chat currently open.
        MessageSoundPlayer.getInstance((Application) context.getApplicationContext()).enqueue(1);
        updateUnread(context, id);
    }

    @Override
    public void onResult(Task task, Bundle bundle) {
        int flagOperateResult = bundle.getInt("flag");
        String insertIndex = bundle.getString("insertIndex");
        String fromUid = bundle.getString("formUid");
        String filePath = bundle.getString("filePath");
        if (flagOperateResult == 0) {
            // Ids of seven or more characters go to the single-chat history table and shorter ones
            // to the group table; updateUnread splits on an exact length of seven. Only flag 0
            // updates anything, and any other flag leaves the row without a local path.
            if (7 <= fromUid.length()) {
                ChattingHistoryTable.getInstance(this.application, this.currentUid).updateLocalPath(insertIndex, filePath);
            } else {
                OperateGroupChatTable.getInstance(this.application, this.currentUid).updateLocalPath(insertIndex, filePath);
            }

            notifyChatUpdate(fromUid);
        }
    }

    /**
     * Returns an empty string when the resource lookup fails, so the text is built without that
     * part.
     */
    private String getStringRes(int id) {
        String result = "";
        try {
            result = context.getResources().getString(id);
        } catch (Exception e) {
            Logger.debug("TAG", "MyPacketListener.getString: e=" + e.getMessage());
        }
        return result;
    }
}
