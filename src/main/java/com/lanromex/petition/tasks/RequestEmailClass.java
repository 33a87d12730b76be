/*
 * Sends one text email through Emailer in the background. The subject is either supplied to the
 * second constructor or, with the first, a fixed text about the application process being
 * destroyed. The context passed to execute only decides whether the task runs, and onPostExecute
 * does nothing with the result.
 */
package com.lanromex.petition.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.lanromex.petition.utils.Emailer;

public class RequestEmailClass  extends AsyncTask<Context, Void, String> {

    String message = null;
    String altMessage = null;
    private Context context;


    @Override
    protected String doInBackground(Context... context) {
        // The context argument is not used beyond this check.
        if (context == null || context.length == 0) {
            return "Cannot start task, context == null";
        } else {
            return sendEmail(message);
        }
    }

    public RequestEmailClass(Context context,String message) {
        this.context = context;
        this.message = message;
        this.altMessage = null;
    }

    /**
     * A non-null altMessage becomes the email subject in place of the default.
     */
    public RequestEmailClass(Context context,String message,String altMessage) {
        this.context = context;
        this.message = message;
        this.altMessage = altMessage;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Before sending, appends two newlines and the result of constructMessageBodyWithUsefulInfo to
     * the body.
     */
    private String sendEmail(String messageBody, String... filesToSend) {
        Emailer emailer = new Emailer();
        if (altMessage!=null)
            emailer.sendEmail(altMessage, messageBody + "\n\n" + constructMessageBodyWithUsefulInfo());
        else
            emailer.sendEmail("Application Process Destroyed - Submit", messageBody+"\n\n"+constructMessageBodyWithUsefulInfo());

        return "An error occurred during sending email";
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);

    }

    private String constructMessageBodyWithUsefulInfo() {
        StringBuilder builder = new StringBuilder();

        String msg = builder.toString();
        if (msg.isEmpty()) {
            msg = " ";
        }
        return msg;
    }

}
