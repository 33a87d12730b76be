package com.lanromex.petition.models;

import com.google.gson.annotations.SerializedName;

/**
 * A location of a location-list petition with its canvassing counts. Named explicitly, so the
 * JsonParser and a plain Gson (Retrofit) read the same keys.
 */
public class Location {
    /**
     * The JSON keys are capitalised and fixed by SerializedName, so a field can be renamed but
     * these values cannot be changed.
     */
    @SerializedName("Name")
    private String name;
    @SerializedName("Subjects")
    private int subjects;
    @SerializedName("Canvassed")
    private int canvassed;
    /**
     * Missing counts read as 0.
     */
    @SerializedName("Success")
    private int success;
    @SerializedName("Attempted")
    private int attempted;
    @SerializedName("Unattempted")
    private int unattempted;

    public String getName() {
        return name;
    }

    public int getSubjects() {
        return subjects;
    }

    public int getCanvassed() {
        return canvassed;
    }

    public int getSuccess() {
        return success;
    }

    public int getAttempted() {
        return attempted;
    }

    public int getUnattempted() {
        return unattempted;
    }
}
