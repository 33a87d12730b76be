package com.lanromex.petition.interfaces;

import android.app.Activity;

/**
 * Told the answer of an email check; result is null when the check could not be made.
 */
public interface EmailValidationInterface {
    /**
     * Implementations must handle a null result before reading it.
     */
    void emailValidationFinished(String result, Activity activity);
}
