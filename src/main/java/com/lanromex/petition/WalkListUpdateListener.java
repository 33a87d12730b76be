/*
 * Callback reporting a walk list update's success, with its Walklist, or failure.
 */
package com.lanromex.petition;

import com.lanromex.petition.models.Walklist;

public interface WalkListUpdateListener {

    public void updateSuccess(Walklist walklist);
    public void updateFailed(String exception);
}
