package com.alsalio;

/**
 * Constants of the chat.
 */
public class YJPConst {
    /**
     * The system messages the chat acts on; any other sysMsgType is unknown and dropped.
     */
    public enum SystemMsgType {
        read_status, close_session, feedback_invitation
    }
}
