/*
 * Validates an email address with the REST client while a progress dialog covers the activity. The
 * raw server reply and the activity are then passed to the validation interface. The dialog is
 * created in onPreExecute and dismissed in onPostExecute, both of which run on the main thread
 * around the background call.
 */
package com.lanromex.petition.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.lanromex.petition.activities.BasePetitionActivity;
import com.lanromex.petition.interfaces.EmailValidationInterface;
import com.lanromex.petition.services.LanromexRestClient;

public class ValidateEmailTask extends AsyncTask<String, String, String> {
    private Activity context;
    private String email;

    ProgressDialog pd;

    /**
     * These public constants are not read or returned anywhere in this class.
     */
    public static final String CONNECTION_EXCEPTION = "connection_exception";
    public static final String SOCKET_TIMEOUT_EXCEPTION= "socket_timeout_exception";
    public static final String SERVER_EXCEPTION = "server_exception";

    EmailValidationInterface mValidatorInterface;

    public ValidateEmailTask(BasePetitionActivity context, String email, EmailValidationInterface validatorInterface) {
        super();
        this.context = context;
        this.email = email;
        this.mValidatorInterface = validatorInterface;
    }

    @Override
    protected void onPreExecute() {
        pd = new ProgressDialog(context);
        pd.setMessage("Validating email. Please wait... ");
        pd.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // This stays null if the call throws, so the interface receives null for a failed request.
        String validEmailResponse = null;
        try {
            validEmailResponse = LanromexRestClient.getClient(context).validateEmail(email);
            Log.e("validate email response", "validate email " + validEmailResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return validEmailResponse;
    }

    @Override
    protected void onPostExecute(String validEmailResponse) {
        // Exceptions from dismissing the dialog or from the interface are caught and dropped; if
        // dismiss throws, the interface is never called.
        try {

            pd.dismiss();
            mValidatorInterface.emailValidationFinished(validEmailResponse, context);

        }catch (Exception e){

        }
    }
}
