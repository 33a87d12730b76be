package com.lanromex.petition.exceptions;

/**
 * Thrown when the track data of a driver licence magnetic stripe cannot be parsed.
 */
public class AAMVAException extends Exception {

    public AAMVAException(String message, Throwable cause) {
        // The cause is kept, so logs show the underlying parsing failure.
        super(message, cause);
    }
}
