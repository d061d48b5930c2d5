/*
 * Extends the wire message with client-side display state: a read flag, the send state, and
 * playback, local file and progress values that only this device uses. Two helpers sort system
 * messages by comparing sysMsgType with the constant names of YJPConst.SystemMsgType.
 */
package com.alsalio.muchat.bean;

import com.alsalio.YJPConst;

/**
 * A message as the chat list shows it. sendFlag: 0 sending, 1 sent, 2 failed. localPath and
 * progress belong to this device's copy of a media message only.
 */
public class ChatMessage extends ReceiveMessage {
    private boolean read;
    private int sendFlag;
    /**
     * Marked transient, so Java serialization skips these three; a copy made that way comes back
     * with playing false, localPath null and progress 0.
     */
    private transient boolean playing;
    private transient String localPath;
    private transient int progress;

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getSendFlag() {
        return sendFlag;
    }

    public void setSendFlag(int sendFlag) {
        this.sendFlag = sendFlag;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Matches only when msgType is exactly "system" and sysMsgType equals the constant's name.
     */
    public boolean isSystemMsg(YJPConst.SystemMsgType type) {
        return "system".equals(getMsgType()) && type.name().equals(getSysMsgType());
    }

    /**
     * True for a system message whose sysMsgType matches no SystemMsgType constant, a null
     * sysMsgType included; any non-system message gives false.
     */
    public boolean isSystemUnknownMsg() {
        if (!"system".equals(getMsgType())) {
            return false;
        }
        for (YJPConst.SystemMsgType type : YJPConst.SystemMsgType.values()) {
            if (type.name().equals(getSysMsgType())) {
                return false;
            }
        }
        return true;
    }
}
