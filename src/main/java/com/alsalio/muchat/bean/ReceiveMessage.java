/*
 * Plain serializable record for one chat message as it is exchanged with the server; ChatMessage
 * builds on it. Every field has a getter and a setter except sysMsgType and sysMsgData, which have
 * only getters, so client code never sets them and they are filled by deserialization.
 */
package com.alsalio.muchat.bean;

import java.io.Serializable;

/**
 * 聊天消息: sender is "customer", "agent" or "system"; msgType is text, product, order, navigates,
 * image, video, audio, file or system (sysMsgType/sysMsgData then tell which).
 */
public class ReceiveMessage implements Serializable {
    /**
     * For a message sent from this device, a locally generated id at first, replaced by the
     * server's id once the send call succeeds.
     */
    private long id;
    private String session;
    /**
     * Set first from System.currentTimeMillis() and then from the server's value; setReadMessage
     * reports it as the point up to which messages are read.
     */
    private long timestamp;
    private String sender;
    private String msgType;
    /**
     * Text for text messages and card JSON for product, order and navigates. For media it holds
     * the local path until the upload's url replaces it.
     */
    private String msgData;
    private String sysMsgType;
    private String sysMsgData;
    private String fileName;
    private long fileSize;
    /**
     * For audio, the seconds argument that was passed to sendRecordAudioMsg; other media sent from
     * here carry 0.
     */
    private long duration;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgData() {
        return msgData;
    }

    public void setMsgData(String msgData) {
        this.msgData = msgData;
    }

    public String getSysMsgType() {
        return sysMsgType;
    }

    public String getSysMsgData() {
        return sysMsgData;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
