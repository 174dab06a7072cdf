package com.drateria.locationmanager.chat.validate;

import com.drateria.locationmanager.chat.bean.BaseMessageInfo;

public interface MessageValidator {

    boolean isMessageValid(BaseMessageInfo message);

    boolean isMessageAllowed(BaseMessageInfo message, int sortType);

    boolean isUidValid(String uid);

    boolean deleteMessage(BaseMessageInfo msg, int sortType);

    boolean removeUid(String uid);

}
