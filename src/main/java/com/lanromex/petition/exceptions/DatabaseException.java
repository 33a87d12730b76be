package com.lanromex.petition.exceptions;

/**
 * Thrown when the bundled database cannot be installed or compared.
 */
public class DatabaseException extends Exception {

    public DatabaseException(String message, Throwable cause) {
        // The cause is kept, so logs show the underlying failure.
        super(message, cause);
    }
}
