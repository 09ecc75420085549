package com.rallalia.ludocafe.services;

/**
 * A posted notification: its text, its id and the payload it was built from.
 */
public class PushMessageBean {
    private String message;
    private int notifyId;
    private String extraData;

    /**
     * Until the setters run, message and extraData are null and notifyId is 0.
     */
    public PushMessageBean() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
