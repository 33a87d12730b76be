// Stand-in for android.net.http.AndroidHttpClient (removed from the Android SDK in API 23, absent
// from Robolectric's android-all): only the members this app calls, over Apache's DefaultHttpClient.
package android.net.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
    private final DefaultHttpClient delegate;

    private AndroidHttpClient(String userAgent) {
        // Android's AndroidHttpClient sets 60-second timeouts and no redirects; this one keeps
        // DefaultHttpClient's.
        delegate = new DefaultHttpClient();
        HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent, Context context) {
        return new AndroidHttpClient(userAgent);
    }

    /** The client's parameters; timeouts set here apply to later requests. */
    public HttpParams getParams() {
        return delegate.getParams();
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    /** Releases the client's connections; the client cannot be used afterwards. */
    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}
