/*
 * Carries one announcement as read from the server. statusId is the only field with a setter, so
 * marking a notification read changes just that value on this object.
 */
package com.lanromex.petition.models;

/**
 * An announcement from notifications/mobile-list. statusId null or 0 = unread, 1 = read;
 * priorityId 2 = pinned to top.
 */
public class Notification {
    private int id;
    private String title;
    private String content;
    private String date;
    private String username;
    /**
     * This is an Integer, not an int, so a status missing from the server can stay null, which
     * counts as unread just like 0.
     */
    private Integer statusId;
    private int priorityId;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getUsername() {
        return username;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public int getPriorityId() {
        return priorityId;
    }
}
