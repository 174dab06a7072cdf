/*
 * Deletes the local copy of a received chat attachment, for either a group message or a one-to-one
 * message. Shared through a lazily created single instance.
 */
package com.drateria.locationmanager.chat.audio;

import com.drateria.base.util.CheckUtils;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.drateria.locationmanager.chat.bean.GroupMessageInfo;

import java.io.File;

public class MessageFileCleaner {

    /**
     * Created on the first getInstance call. There is no locking, so concurrent first calls could
     * each create one.
     */
    private static MessageFileCleaner instance;

    private MessageFileCleaner() {
    }

    public static MessageFileCleaner getInstance() {
        if (instance == null) {
            instance = new MessageFileCleaner();
        }
        return instance;
    }

    /**
     * 删除群聊中非自己发出的消息的本地文件
     *
     * @param messageInfo 群聊消息
     */
    public void deleteMessageFile(GroupMessageInfo messageInfo) {
        // Messages flagged "OUT" keep their file. Any other flag, including null, leads to
        // deletion when a path is set and the file exists. A delete that fails is not reported.
        if (!"OUT".equals(messageInfo.getFlag())) {
            if (!CheckUtils.isEmpty(messageInfo.getMsgLocalPath())) {
                File file = new File(messageInfo.getMsgLocalPath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * 删除单聊中非自己发出的消息的本地文件
     *
     * @param messageInfo 单聊消息
     */
    public void deleteMessageFile(ChattingMessageInfo messageInfo) {
        if (!"OUT".equals(messageInfo.getFlag())) {
            if (!CheckUtils.isEmpty(messageInfo.getMsgLocalPath())) {
                File file = new File(messageInfo.getMsgLocalPath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
