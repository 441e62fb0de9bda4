/*
 * Holds one received push message: its title, its body text, an optional numeric send type and a
 * sent ID, any of which may be null.
 */
package com.britelio.ldma.models;

import java.io.Serializable;

/**
 * Serializable so the whole object can travel as an Intent extra, the way the messaging service
 * passes it to NotificationActivity.
 */
public class NotificationObject implements Serializable{

    private String mTitle, mMessage, mSentId;
    /**
     * Boxed so that a message without a SendTypeId keeps null rather than 0.
     */
    private Integer mSendTypeId;

    public NotificationObject(String title, String message, Integer sendTypeId, String sentId) {
        setTitle(title);
        setMessage(message);
        setSendTypeId(sendTypeId);
        setSentId(sentId);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public Integer getSendTypeId() {
        return mSendTypeId;
    }

    public void setSendTypeId(Integer mSendTypeId) {
        this.mSendTypeId = mSendTypeId;
    }

    public String getSentId() {
        return mSentId;
    }

    public void setSentId(String mSentId) {
        this.mSentId = mSentId;
    }
}
