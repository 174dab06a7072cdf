/*
 * Callbacks for taps and long presses on a chat message's bubble, avatar and resend control; each
 * returns a boolean.
 */
package com.drateria.locationmanager.chat.validate;

import com.drateria.locationmanager.chat.bean.BaseMessageInfo;

public interface MessageValidator {

    boolean onBubbleClick(BaseMessageInfo message);

    boolean onBubbleLongClick(BaseMessageInfo message, int position);

    boolean onAvatarClick(String uid);

    boolean onResendClick(BaseMessageInfo msg, int position);

    boolean onAvatarLongClick(String uid);

}
