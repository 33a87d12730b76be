package com.lanromex.petition.models;

import com.lanromex.petition.utils.JsonParser;

/**
 * Body of notifications/update-status: the new status (1 = read) and when it changed.
 */
public class NotificationStatusUpdate implements Json {
    private int status;
    private String date;

    /**
     * The status is stored as given; no range check is made here.
     */
    public NotificationStatusUpdate(int status, String date) {
        this.status = status;
        this.date = date;
    }

    @Override
    public String toJson() {
        return JsonParser.getParser().jsonify(this);
    }
}
