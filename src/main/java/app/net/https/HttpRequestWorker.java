/*
 * Runs one HTTP or HTTPS request as a background task and hands the status code and body to a
 * callback. doInBackground picks a path by URL scheme, gets a connection from the base task's
 * setupConnection, writes the body if there is one, then reads either the success stream or the
 * error stream through readStream into an MCMResponseBuilder. Any exception is turned into a
 * response by MCMResponse's exception constructor, so the callback gets a result on failure too.
 * The callback is cleared after its one call, so running the task again reports nothing.
 */
package app.net.https;

import android.text.TextUtils;

import com.alnolix.mpos.sdk.callbacks.MCMResponseCallback;
import com.alnolix.mpos.sdk.utils.MCMResponse;
import com.alnolix.mpos.sdk.utils.MCMResponseBuilder;
import com.alnolix.mpos.sdk.utils.network.HttpRequestTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Worker class to make HttpUrl calls.
 */


public class HttpRequestWorker extends HttpRequestTask {

    public HttpRequestWorker(String urlString, String type, HashMap<String, String> headers, String body, int connectionTimeOut, int readTimeOut,
                      MCMResponseCallback callback) {
        super(urlString, type, headers, body, connectionTimeOut, readTimeOut, true, callback);
    }

    /**
     * Method to read input stream to String
     *
     * @param stream Input Stream
     * @return String from Input stream
     * @throws IOException In case of IO exception.
     */
    public final String readStream(InputStream stream) throws IOException {
        // Uses the platform default charset, and readLine drops line terminators, so a body of
        // "a\nb" comes back as "ab".
        BufferedReader inputReader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = inputReader.readLine()) != null) {
            sb.append(line);
        }
        inputReader.close();
        return sb.toString();
    }

    @Override
    public Boolean doInBackground(Void... params) {
        MCMResponse serverResponse;
        if (urlString.toLowerCase().startsWith("https")) {
            MCMResponseBuilder responseBuilder = new MCMResponseBuilder();
            InputStream responseStream;
            HttpsURLConnection connection = null;
            OutputStream out = null;
            try {
                connection = (HttpsURLConnection) setupConnection();

                if (!TextUtils.isEmpty(body)) {
                    // Fixed-length streaming must be set before the output stream is opened; the
                    // length counts encoded bytes, not characters, so a body with multi-byte
                    // characters gets a length larger than body.length().
                    connection.setFixedLengthStreamingMode(body.getBytes().length);
                }
                connection.setRequestMethod(type);

                // The returned connection replaces the local one, so the body write and response
                // read below use whatever this call gives back.
                connection = enableTls12OnPreLollipop(connection);

                if (!TextUtils.isEmpty(body)) {
                    out = connection.getOutputStream();
                    out.write(body.getBytes());
                    out.flush();
                }

                // connecting
                int responseCode;
                try {
                    // The status is read here rather than at connect time: this call sends the
                    // request if it has not been sent yet.
                    responseCode = connection.getResponseCode();
                } catch (IOException e) {
                    // When the first read of the status throws IOException it is tried once more;
                    // a second failure falls through to the outer catch and becomes an error
                    // response.
                    responseCode = connection.getResponseCode();
                }
                // Only 200 reads the input stream; any other code, 201 and 204 included, reads the
                // error stream, which may be null, so an empty body is used then.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    responseStream = connection.getInputStream();
                } else {
                    responseStream = connection.getErrorStream();
                }
                responseBuilder.setResponseCode(responseCode);
                responseBuilder.setResponse(responseStream != null ? readStream(responseStream) : "");
            } catch (Exception ex) {
                MCMResponse response = new MCMResponse(ex);
                responseBuilder.setResponseCode(response.getResponseCode());
                responseBuilder.setResponse(response.getResponse());
            } finally {
                // The connection is disconnected before the output stream is closed, and a failure
                // to close that stream is only printed, not reported to the callback.
                if (connection != null) {
                    connection.disconnect();
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            serverResponse = responseBuilder.createServerResponse();
        } else {
            // Same flow as the HTTPS branch, except that there is no fixed-length streaming mode
            // and no TLS step.
            MCMResponseBuilder responseBuilder = new MCMResponseBuilder();
            HttpURLConnection connection = null;
            OutputStream out = null;
            try {
                connection = (HttpURLConnection) setupConnection();
                connection.setRequestMethod(type);
                if (!TextUtils.isEmpty(body)) {
                    out = connection.getOutputStream();
                    out.write(body.getBytes());
                    out.flush();
                }

                int responseCode = connection.getResponseCode();
                InputStream responseStream;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    responseStream = connection.getInputStream();
                } else {
                    responseStream = connection.getErrorStream();
                }
                responseBuilder.setResponseCode(responseCode);
                responseBuilder.setResponse(responseStream != null ? readStream(responseStream) : "");
            } catch (Exception ex) {
                MCMResponse response = new MCMResponse(ex);
                responseBuilder.setResponseCode(response.getResponseCode());
                responseBuilder.setResponse(response.getResponse());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            serverResponse = responseBuilder.createServerResponse();
        }

        // The callback runs on the thread that runs doInBackground; the method returns null
        // whatever the outcome, so the result travels only through the callback.
        if (callback != null)
            callback.done(serverResponse);

        callback = null;
        return null;
    }


    @Override
    public void cancel() {

    }
}
