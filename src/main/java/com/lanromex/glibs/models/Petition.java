package com.lanromex.glibs.models;

import com.google.gson.annotations.SerializedName;

/**
 * The petition as v2/petition returns it, read with plain Gson: its id and name. The full
 * petition the screens work with is com.lanromex.petition.models.Petition.
 */
public class Petition {
    /**
     * No getters: Gson fills these fields, but nothing here reads them back.
     */
    @SerializedName("Id")
    private int id;
    @SerializedName("Name")
    private String name;
}
