package com.lanromex.petition.models;

/**
 * A named setting of the petition's script, e.g. {"Name": "NearestNeighbor", "Value": "<html>"}.
 */
public class ScriptProperty {
    /**
     * There are no setters; the values are filled when the JSON is parsed.
     */
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
