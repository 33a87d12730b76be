/*
 * Runs an instant prescreen request on a background thread and reports the outcome through one of
 * three listener callbacks. doInBackground checks the first request argument, sends it
 * synchronously through the REST client and records the outcome in two flags. onPostExecute, which
 * AsyncTask runs after doInBackground returns, reads those flags to pick the callback. The string
 * passed along is either a localized client-error message or the text of the server's response.
 */
package com.lanromex.petition.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.models.InstantPrescreenRequest;
import com.lanromex.petition.models.InstantPrescreenResponce;
import com.lanromex.petition.models.Response;
import com.lanromex.petition.models.ResponseError;
import com.lanromex.petition.services.LanromexRestClient;

import java.util.List;

import org.apache.log4j.Logger;

public class SendInstantPrescreenRequestTask extends AsyncTask<InstantPrescreenRequest, Void, String>  {
    private final static String TAG = SendInstantPrescreenRequestTask.class.getName();
    private final static Logger LOGGER = Logger.getLogger(TAG);

    /**
     * Both flags are reset at the start of doInBackground, set there, and read only in
     * onPostExecute to choose which listener method gets the message.
     */
    private boolean isClientApproved = false;
    private boolean isErrorOccured = false;
    private OnClientApprovedListener listener;

    public interface OnClientApprovedListener {
        void OnClientApproved(String message);
        void OnClientDeclined(String message);
        void onErrorOccurred(String message);
    }

    public SendInstantPrescreenRequestTask(OnClientApprovedListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(InstantPrescreenRequest... params) {
        isClientApproved = false;
        isErrorOccured = false;
        String resultMessage;

        Context context = GlobalData.getContext();

        // task can be started without arguments!
        if (params == null || params.length == 0) {
            LOGGER.error("Cannot start task, params == null.");
            isErrorOccured = true;
            return context.getString(R.string.INSTANT_PRESCREEN_CLIENT_ERROR_MESSAGE);
        }

        // Only the first request is used; any further arguments are ignored.
        InstantPrescreenRequest request = params[0];
        if (!request.isValid()) {
            LOGGER.error("Invalid prescreen request.");
            isErrorOccured = true;
            return context.getString(R.string.INSTANT_PRESCREEN_CLIENT_ERROR_MESSAGE);
        }

        // The pair carries the parsed response first and an error response second; a non-null
        // second is treated as failure whatever first holds.
        Pair<InstantPrescreenResponce, Response> response =
                LanromexRestClient.getClient().syncSendInstantRequest(request);

        Response errorResponse = response.second;
        InstantPrescreenResponce prescreenResponce = response.first;

        if (errorResponse != null) {
            LOGGER.debug("Cannot send instant prescreen request: ");
            isErrorOccured = true;

            int i = 0;
            List<ResponseError> errors = errorResponse.getResponseErrors();
            if (errors != null) {
                for (ResponseError responseError : errors) {
                    LOGGER.debug(i++ + ") " + responseError);
                }
            }
            return context.getString(R.string.INSTANT_PRESCREEN_CLIENT_ERROR_MESSAGE);
        }

        // This line is reached only when the error response is null, and it reads first directly,
        // so the client must return a non-null response in that case.
        isClientApproved = prescreenResponce.isClientApproved();

        resultMessage = prescreenResponce.getText();
        LOGGER.debug("Instant prescreen request successfully performed.");

        return resultMessage;
    }

    @Override
    protected void onPostExecute(String resultMessage) {
        if (listener != null) {
            // The error flag is tested before approval, so a failed run always reaches
            // onErrorOccurred; isClientApproved is still false there because of the reset.
            if (isErrorOccured) {
                listener.onErrorOccurred(resultMessage);
            } else if (isClientApproved) {
                listener.OnClientApproved(resultMessage);
            } else {
                listener.OnClientDeclined(resultMessage);
            }
        }
    }
}
