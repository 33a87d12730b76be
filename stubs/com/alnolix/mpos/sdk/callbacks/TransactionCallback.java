// Stand-in for the mPOS SDK (not on Maven Central): only the members this app calls.
package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;

import java.util.List;

/**
 * Progress and result of a transaction request.
 */
public interface TransactionCallback {
    void applicationSelection(List<ApplicationIdentifier> list, ApplicationSelectionCallback callback);

    void updateProgress(Integer progressCode, String message);

    void done(Integer responseCode, TransactionResponse response);
}
