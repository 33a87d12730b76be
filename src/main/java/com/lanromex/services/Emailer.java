package com.lanromex.services;

import com.lanromex.R;
import com.lanromex.petition.GlobalData;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends support mails through the mail service named by the mail_url setting: a POST of the JSON
 * body {"subject": ..., "body": ...}. Runs the request on the calling thread, so call it off the
 * main thread.
 */
public class Emailer {
    private static final Logger LOGGER = Logger.getLogger(Emailer.class);

    private static final int TIMEOUT_MILLIS = 30 * 1000;

    /**
     * Returns true when the endpoint answered 2xx; failures are logged and give false.
     */
    public boolean sendEmail(String subject, String body) {
        HttpURLConnection connection = null;
        try {
            // The mail service address comes from the mail_url resource.
            String url = GlobalData.getContext().getString(R.string.mail_url);
            JSONObject mail = new JSONObject();
            mail.put("subject", subject);
            mail.put("body", body);

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Without setDoOutput the request body cannot be written.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The stream is closed before the response code is read, which completes the request
            // body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(mail.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            LOGGER.debug("Mail \"" + subject + "\" sent with status " + status);
            // Only 2xx counts as sent: for example, 204 gives true, and 302, 400 or 500 give
            // false.
            return status >= 200 && status < 300;
        } catch (IOException | JSONException e) {
            // IOException covers a malformed URL, timeouts and connection failures.
            LOGGER.error("Could not send mail \"" + subject + "\"", e);
            return false;
        } finally {
            if (connection != null) {
                // The connection is released on success and on failure alike.
                connection.disconnect();
            }
        }
    }
}
