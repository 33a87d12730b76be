package com.lanromex.petition.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Error result of a REST call: the server's error body {"errors": [...]} or a locally made error.
 */
public class Response {
    @SerializedName("errors")
    private List<ResponseError> responseErrors;

    /**
     * This wraps one error in a new list; it is used for errors made locally rather than read from
     * a server body.
     */
    public Response(ResponseError error) {
        responseErrors = new ArrayList<ResponseError>();
        responseErrors.add(error);
    }

    /**
     * The given list is stored itself. If it is null, toString gives "null".
     */
    public Response(List<ResponseError> errors) {
        responseErrors = errors;
    }

    public List<ResponseError> getResponseErrors() {
        return responseErrors;
    }

    @Override
    public String toString() {
        return String.valueOf(responseErrors);
    }
}
