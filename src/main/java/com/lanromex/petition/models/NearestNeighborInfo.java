package com.lanromex.petition.models;

import java.util.List;

/**
 * Body of petition/get-nearest-neighbor ("NearestNeighbors"): the script properties of the screen
 * (the "NearestNeighbor" HTML) and the neighbours nearest to the device.
 */
public class NearestNeighborInfo {
    /**
     * Either list is null when its key is absent from the body.
     */
    private List<ScriptProperty> scriptProperties;
    private List<Neighbor> neighbors;

    public List<ScriptProperty> getScriptProperties() {
        return scriptProperties;
    }

    public List<Neighbor> getNeighbors() {
        return neighbors;
    }
}
