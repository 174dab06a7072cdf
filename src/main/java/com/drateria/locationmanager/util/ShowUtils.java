/*
 * Produces a one-line preview text for a chat message and, for non-text messages, an encrypted
 * form of that text. getContentText maps the message type to content: a text message yields the
 * srcUri field of its JSON body, and other types yield a localized label. getEncryptHistoryContent
 * takes that text and, for non-text chat or group messages, encrypts it with a key and IV. Those
 * two values are the two halves of a hash over the message's sender, timestamp and peer or group.
 */
package com.drateria.locationmanager.util;

import android.content.Context;

import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.jni.crypto.NativeCipher;
import com.drateria.jni.crypto.StreamCipherHelper;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.audio.UnicodeConverter;
import com.drateria.locationmanager.chat.bean.BaseMessageInfo;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.drateria.locationmanager.chat.bean.GroupMessageInfo;
import com.drateria.locationmanager.chat.bean.Msg;

public class ShowUtils {

    public static String getContentText(Context context, BaseMessageInfo msg) {
        Logger.log("TAG", "ShowUtils.getContentText: 当前msg=" + msg);
        String text = null;
        // The body is JSON parsed into Msg. A parse failure or a null result is caught and leaves
        // text null.
        if ("txt".equals(msg.getMsgType())) {
            String body = msg.getMsgBody();
            try {
                Msg msgEntity = GsonHelper.getInstance().fromJson(body, Msg.class);
                text = msgEntity.getSrcUri();
                Logger.log("TAG", "OperateChatTable.insertMessageTable: content=" + text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("audio".equals(msg.getMsgType())) {
            text = getString2(context, R.string.message_type_audio);
        } else if ("pic".equals(msg.getMsgType()) || "gif".equals(msg.getMsgType())) {
            text = getString2(context, R.string.message_type_pic);
        } else if ("file".equals(msg.getMsgType())) {
            text = getString2(context, R.string.message_type_file);
        } else if ("txtf".equals(msg.getMsgType())) {
            text = getString2(context, R.string.message_type_face);
        }
        // Unknown message types return null.
        return text;
    }

    /**
     * Returns "" instead of throwing when the resource lookup fails.
     */
    private static String getString2(Context context, int id) {
        String str = "";
        try {
            str = context.getResources().getString(id);
        } catch (Exception e) {
            Logger.log("TAG", "ShowUtils.getString: e=" + e.getMessage());
        }
        return str;
    }

    public static String getEncryptHistoryContent(Context context, BaseMessageInfo msg) {
        String content = getContentText(context, msg);//消息内容
        Logger.log("TAG", "ShowUtils.getEncryptHistoryContent: content=" + content);
        if (msg instanceof ChattingMessageInfo) {
            ChattingMessageInfo mMsg = (ChattingMessageInfo) msg;
            // Text messages are returned as their plain srcUri, and only the label text of other
            // types is encrypted.
            if (!"txt".equals(mMsg.getMsgType())) {
                byte hash[] = null;
                try {
                    // For incoming messages the friend uid goes first and the sender id last.
                    // Outgoing messages use the reverse order, with the timestamp always in the
                    // middle.
                    if ("IN".equals(mMsg.getFlag())) {
                        hash = StreamCipherHelper.getInstance().computeHash(mMsg.getFriendUid(), mMsg.getTimestamp(), mMsg.getFromId());
                    } else {
                        hash = StreamCipherHelper.getInstance().computeHash(mMsg.getFromId(), mMsg.getTimestamp(), mMsg.getFriendUid());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The hash is split with firstHalf for the key and secondHalf for the IV. The
                // cipher output is then passed through encodeUnicode to get the stored string.
                byte key[] = NativeCipher.getInstance().firstHalf(hash);
                byte iv[] = NativeCipher.getInstance().secondHalf(hash);
                content = UnicodeConverter.getInstance().encodeUnicode(StreamCipherHelper.getInstance().encryptString(key, iv, content));

                Logger.log("CodeTime", "OperateChatTable.insertMessageTable: encodeHash=" + hash);
            }
        } else if (msg instanceof GroupMessageInfo) {
            GroupMessageInfo mMsg = (GroupMessageInfo) msg;
            if (!"txt".equals(mMsg.getMsgType())) {
                byte hash[] = null;
                try {
                    hash = StreamCipherHelper.getInstance().computeHash(mMsg.getFromId(), mMsg.getTimestamp(), mMsg.getGroupid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte key[] = NativeCipher.getInstance().firstHalf(hash);
                byte iv[] = NativeCipher.getInstance().secondHalf(hash);
                content = UnicodeConverter.getInstance().encodeUnicode(StreamCipherHelper.getInstance().encryptString(key, iv, content));
            }
        }
        return content;
    }
}
