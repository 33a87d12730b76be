/*
 * Wraps one list of notifications, read through a single getter.
 */
package com.lanromex.petition.models;

import java.util.List;

/**
 * Body of notifications/mobile-list.
 */
public class Notifications {
    private List<Notification> notifications;

    /**
     * Returns the stored list itself, or null if it was never filled.
     */
    public List<Notification> getNotifications() {
        return notifications;
    }
}
