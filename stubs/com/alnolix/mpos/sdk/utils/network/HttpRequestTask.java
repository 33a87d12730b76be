// Stand-in for the mPOS SDK (not on Maven Central): only the members this app and the vendored SDK files call.
package com.alnolix.mpos.sdk.utils.network;

import android.os.AsyncTask;

import com.alnolix.mpos.sdk.callbacks.MCMResponseCallback;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Background HTTP request; subclasses do the exchange in doInBackground and report it to the
 * callback.
 */
public abstract class HttpRequestTask extends AsyncTask<Void, Void, Boolean> {

    protected String urlString;
    protected String type;
    protected String body;
    protected MCMResponseCallback callback;
    private final HashMap<String, String> headers;
    private final int connectionTimeOut;
    private final int readTimeOut;
    private final boolean doOutput;

    public HttpRequestTask(String urlString, String type, HashMap<String, String> headers, String body,
                           int connectionTimeOut, int readTimeOut, boolean doOutput, MCMResponseCallback callback) {
        this.urlString = urlString;
        this.type = type;
        this.headers = headers;
        this.body = body;
        this.connectionTimeOut = connectionTimeOut;
        this.readTimeOut = readTimeOut;
        this.doOutput = doOutput;
        this.callback = callback;
    }

    /**
     * Opens the connection to urlString with the timeouts and headers; a body is written when
     * doOutput was asked for.
     */
    protected URLConnection setupConnection() throws IOException {
        URLConnection connection = new URL(urlString).openConnection();
        connection.setConnectTimeout(connectionTimeOut);
        connection.setReadTimeout(readTimeOut);
        connection.setDoOutput(doOutput && body != null && !body.isEmpty());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    /**
     * TLS 1.2 is on by default from Lollipop, the platform this app runs on, so the connection is
     * returned as it is.
     */
    protected HttpsURLConnection enableTls12OnPreLollipop(HttpsURLConnection connection) {
        return connection;
    }

    public void cancel() {
        cancel(true);
    }
}
