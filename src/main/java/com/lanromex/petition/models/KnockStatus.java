package com.lanromex.petition.models;

import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanromex.petition.GlobalData;

import java.io.IOException;

/**
 * A door-knock outcome of the petition ("KnockStatuses" in the petition JSON). Statuses are told
 * apart by their local id; a subject's "Status" in walklist JSON is that id alone.
 */
@JsonAdapter(KnockStatus.IdOrObjectAdapter.class)
public class KnockStatus {
    @SerializedName("Name")
    private String name;
    @SerializedName("LocalId")
    private int localId;
    /** 0 = a final outcome: the subject's survey and status buttons are disabled. */
    @SerializedName("CategoryType")
    private int categoryType;
    @SerializedName("Category")
    private String category;
    /** Hex colour, with or without '#'. */
    @SerializedName("Color")
    private String color;

    /**
     * The colour stays null, so getColorValue gives white.
     */
    public KnockStatus(String name, int localId, int categoryType, String category) {
        this.name = name;
        this.localId = localId;
        this.categoryType = categoryType;
        this.category = category;
    }

    /**
     * The status of the petition with this local id, or null if the petition has none.
     */
    public static KnockStatus fromId(int localId) {
        // Returns null for any id absent from GlobalData.IdKnockStatusMap.
        return GlobalData.IdKnockStatusMap.get(localId);
    }

    /**
     * The status of the petition with this display name, or null if the petition has none.
     */
    public static KnockStatus valueOf(String name) {
        // Linear scan in which the first exact, case-sensitive match wins. A status with a null
        // name throws here.
        for (KnockStatus status : GlobalData.IdKnockStatusMap.values()) {
            if (status.getName().equals(name)) {
                return status;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public int getLocalId() {
        return localId;
    }

    public int getCategoryType() {
        return categoryType;
    }

    /**
     * The colour as "#RRGGBB", or null when the status has none.
     */
    public String getColorValueString() {
        if (color == null || color.isEmpty()) {
            return null;
        }
        // Both "FF0000" and "#FF0000" give "#FF0000".
        return color.startsWith("#") ? color : "#" + color;
    }

    /**
     * The colour as ARGB; a status without colour is white, which leaves a multiplied marker as is.
     */
    public int getColorValue() {
        String value = getColorValueString();
        // Color.parseColor throws IllegalArgumentException on malformed text.
        return value == null ? Color.WHITE : Color.parseColor(value);
    }

    @Override
    public boolean equals(Object o) {
        // Only localId counts, so a name or colour difference is ignored; this matches hashCode.
        return o instanceof KnockStatus && ((KnockStatus) o).localId == localId;
    }

    @Override
    public int hashCode() {
        return localId;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Lets a plain Gson (Retrofit) read a subject's "Status" id as the petition's status, like
     * JsonParser does; status objects are read field by field.
     */
    static class IdOrObjectAdapter implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Gson's next adapter for this type, which skips this factory and avoids recursion.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    // Always writes the whole object, never the bare id.
                    delegate.write(out, value);
                }

                @SuppressWarnings("unchecked")
                @Override
                public T read(JsonReader in) throws IOException {
                    // A bare number is taken as an id; an id the petition lacks reads as null.
                    if (in.peek() == JsonToken.NUMBER) {
                        return (T) fromId(in.nextInt());
                    }
                    return delegate.read(in);
                }
            };
        }
    }
}
