package com.lanromex.glibs.models;

import com.google.gson.annotations.SerializedName;

/**
 * A door-knock outcome. inFilterList is local state of the walklist filter; every status starts
 * selected.
 */
public class KnockStatus {
    @SerializedName("LocalId")
    private Integer localId;
    @SerializedName("Name")
    private String name;
    /**
     * Gson skips transient fields and runs this initializer, so every newly read status starts
     * selected.
     */
    private transient boolean inFilterList = true;

    public Integer getLocalId() {
        return localId;
    }

    public String getName() {
        return name;
    }

    public boolean isInFilterList() {
        return inFilterList;
    }

    public void setInFilterList(boolean inFilterList) {
        this.inFilterList = inFilterList;
    }
}
