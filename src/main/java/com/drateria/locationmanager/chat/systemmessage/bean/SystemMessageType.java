/*
 * Older set of notification kind codes, marked deprecated. Its nine constants carry the same
 * values, 0 to 8, as the MSG_TYPE_PUSH constants in SysMessage.
 */
package com.drateria.locationmanager.chat.systemmessage.bean;

@Deprecated
public final class SystemMessageType {
    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private SystemMessageType(){}
    public static final int PUSH_ADDFRD = 0; //PUSH_ADDFRD
    public static final int PUSH_REQADDFRD = 1; //PUSH_REQADDFRD
    public static final int PUSH_DELFRD = 2; //PUSH_DELFRD
    public static final int PUSH_INTOGROUP = 3; //PUSH_INTOGROUP
    public static final int PUSH_ADDTOGROUP = 4; //PUSH_ADDTOGROUP
    public static final int PUSH_REQINVITETOGROUP = 5; //PUSH_REQINVITETOGROUP
    public static final int PUSH_REQINTOGROUP = 6; //PUSH_REQINTOGROUP
    public static final int PUSH_REMOVEGROUPSER = 7; //PUSH_REMOVEGROUPSER
    public static final int PUSH_DISGROUP = 8; //PUSH_DISGROUP
}
