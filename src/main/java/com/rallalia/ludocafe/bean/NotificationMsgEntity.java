/*
 * Mutable holder for a push message, built with the no-argument constructor and then the setters.
 * Every field is a String that starts as null, so readers must allow for a missing title, body,
 * picture url, type or id.
 */
package com.rallalia.ludocafe.bean;

/**
 * A push message as shown in a notification.
 */
public class NotificationMsgEntity {
    private String title;
    private String body;
    private String pictureUrl;
    private String msgType;
    private String notificationId;

    public NotificationMsgEntity() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
}
