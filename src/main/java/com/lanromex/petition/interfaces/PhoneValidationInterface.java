package com.lanromex.petition.interfaces;

import android.app.Activity;

/**
 * Told the answer of a phone check; result is null when the check could not be made.
 */
public interface PhoneValidationInterface {
    /**
     * Implementations must handle a null result before reading it.
     */
    void phoneValidationFinished(String result, Activity activity);
}
