/*
 * Serializable holder for one notification row; the list screen fills it through its setters, and
 * NotificationAdapter reads it through its getters for display, filtering and tap handling.
 */
package com.pridevio.velocity.NewNotifications;

import java.io.Serializable;

public class NotificationItem implements Serializable {
    String address, subject, time;
    String body;
    /**
     * NotificationAdapter bolds a row when type is 1 and uses the normal style when it is 2; sent
     * items are built with 2.
     */
    int type;
    String imageUrl;
    String senderId;
    /**
     * In NotificationAdapter only "inbox" changes behaviour: it picks the row-tap extras and turns
     * on avatar loading.
     */
    String folder;
    String sender;
    String notificationId;
    /**
     * Must not be null when the row is bound; an empty string hides the download icon.
     */
    String attachmentUrl;
    String extra;
    String label;

    public String getAddress() {
        return address;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSenderId() {
        return senderId;
    }

    public int getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }

    public String getTime() {
        return time;
    }

    public String getFolder() {
        return folder;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }
}
