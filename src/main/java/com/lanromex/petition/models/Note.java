package com.lanromex.petition.models;

/**
 * A canvasser's own note, kept for the session.
 */
public class Note {
    private String title;
    private String text;

    /**
     * Both fields are fixed after construction; there are no setters.
     */
    public Note(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
