package com.lanromex.petition.models;

/**
 * Answer of notifications/update-status: a message and the updated notification.
 */
public class NotificationResponse {
    private String notificationResponseMessage;
    /**
     * The notification as the server returned it after the status change.
     */
    private Notification notificationResponseObject;

    public String getNotificationResponseMessage() {
        return notificationResponseMessage;
    }

    public Notification getNotificationResponseObject() {
        return notificationResponseObject;
    }
}
