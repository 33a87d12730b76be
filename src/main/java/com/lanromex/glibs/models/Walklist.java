package com.lanromex.glibs.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The subjects of a walklist as v2/walklist returns them.
 */
public class Walklist {
    @SerializedName("Walklist")
    private List<Subject> walklist;

    /**
     * Returns the list itself; null when the answer has no Walklist key.
     */
    public List<Subject> getWalklist() {
        return walklist;
    }
}
