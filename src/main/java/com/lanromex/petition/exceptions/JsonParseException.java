package com.lanromex.petition.exceptions;

/**
 * Thrown when JSON from the server cannot be turned into a model. Unchecked, because it is thrown
 * from response handler callbacks that declare no exceptions.
 */
public class JsonParseException extends RuntimeException {

    public JsonParseException(String message) {
        super(message);
    }

    public JsonParseException(Throwable cause) {
        // With only a cause, the message is the cause's toString().
        super(cause);
    }
}
