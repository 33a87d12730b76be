// Stand-in for the mPOS SDK (not on Maven Central): only the members this app and the vendored SDK files call.
package com.alnolix.mpos.sdk;

import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.constants.ResponseCode;
import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.alnolix.mpos.sdk.utils.Runner;

import static com.alnolix.mpos.sdk.utils.InputParameterValidation.requiresNonNull;

/**
 * Transactions stored on the device while offline and sent to the payment host later. There is
 * no payment host here: an upload is declined unless a test sets {@link #response}.
 */
public class StoreAndForward {

    /**
     * The host's answer to the next upload; null declines it.
     */
    public static TransactionResponse response;

    public void uploadStoredTransaction(final String transactionId, final TransactionCallback callback)
            throws IllegalArgumentException {
        requiresNonNull(transactionId, "transaction id cannot be null");
        requiresNonNull(callback, "callback cannot be null");
        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                TransactionResponse answer = response != null ? response
                        : new TransactionResponse(ResponseCode.TransactionDeclined, "DECLINED", transactionId,
                        transactionId, null, null, TransactionResponse.CardType.Unknown, null, null, null);
                callback.done(answer.getResponseCode(), answer);
            }
        });
    }
}
