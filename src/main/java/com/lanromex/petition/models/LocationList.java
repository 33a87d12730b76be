/*
 * Holds the locations read from the "Locations" key, starting from an empty list that getLocations
 * returns as is.
 */
package com.lanromex.petition.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of GET locations: {"Locations": [Location...]}.
 */
public class LocationList {
    @SerializedName("Locations")
    private List<Location> locations = new ArrayList<Location>();

    public List<Location> getLocations() {
        return locations;
    }
}
