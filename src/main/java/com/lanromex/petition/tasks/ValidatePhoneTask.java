/*
 * Validates a phone number with the REST client behind a progress dialog, then hands the raw reply
 * and the activity to the phone validation interface.
 */
package com.lanromex.petition.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.lanromex.petition.activities.BasePetitionActivity;
import com.lanromex.petition.interfaces.PhoneValidationInterface;
import com.lanromex.petition.services.LanromexRestClient;

public class ValidatePhoneTask extends AsyncTask<String, String, String> {
    private Activity context;

    private String phone;

    ProgressDialog pd;

   PhoneValidationInterface mValidatorInterface;

    /**
     * The number comes from this constructor; the execute arguments are ignored by doInBackground.
     */
    public ValidatePhoneTask( BasePetitionActivity context, String phn, PhoneValidationInterface mValidatorInterface) {
        super();
        this.context = context;
        this.phone = phn;
        this.mValidatorInterface = mValidatorInterface;
    }

    @Override
    protected void onPreExecute() {
        pd = new ProgressDialog(context);
        pd.setMessage("Validating phone number. Please wait... ");
        pd.show();
    }

    @Override
    protected String doInBackground(String... params) {

        // Exceptions from the client are not caught here.
        String validPhoneResponse = LanromexRestClient.getClient(context).validatePhoneNumber(phone);
        Log.e("validate phone number response", "validate phone " + validPhoneResponse);
        return validPhoneResponse;
    }

    @Override
    protected void onPostExecute(String validEmailResponse) {

        // The dialog is dismissed only while the activity is not finishing, but the interface is
        // called in both cases.
        if(!context.isFinishing()) {
            if(pd != null)
                pd.dismiss();
        }
        mValidatorInterface.phoneValidationFinished(validEmailResponse, context);
    }
}
