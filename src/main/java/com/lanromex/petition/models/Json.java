package com.lanromex.petition.models;

/**
 * A model that can be sent to the server as a JSON body.
 */
public interface Json {
    /**
     * Returns the complete request body text for this object.
     */
    String toJson();
}
