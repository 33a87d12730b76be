package com.lanromex.models;

import android.content.ContentValues;
import android.net.Uri;

import com.lanromex.db.RequestsDBOpenHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

/**
 * One queued write for the request performer service: target URL, verb, JSON body and headers.
 * The app hands new requests to RequestContentProvider at REQUEST_URI; the service reads them
 * back from RequestsDBOpenHelper with their row id and sync status and sends them.
 */
public class Request {

    /** Authority of RequestContentProvider; the manifest's provider entry must name the same. */
    public static final String AUTHORITY = "com.lanromex.db.RequestContentProvider";

    /**
     * Requests are inserted under the /requests path of that authority.
     */
    public static final Uri REQUEST_URI = Uri.parse("content://" + AUTHORITY + "/requests");

    public enum Verb {
        PUT, POST;

        /** The verb stored by name in the request table. */
        public static Verb getVerb(String name) {
            // valueOf is case-sensitive and throws IllegalArgumentException for any name other
            // than "PUT" or "POST".
            return valueOf(name);
        }
    }

    /**
     * Declared in the order of the values RequestsDBOpenHelper stores: 0 to 3.
     */
    public enum SyncStatus {
        UNSYNCHRONIZED, IN_PROGRESS, SYNCHRONIZED, PERMANENTLY_FAILED;

        public static SyncStatus getSyncStatus(int storedValue) {
            // The stored value is the ordinal, so reordering or inserting constants changes what
            // stored rows mean. A value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
            return values()[storedValue];
        }
    }

    private final String requestUrl;
    private final Verb verb;
    private final String jsonBody;
    /** Row id; null until the request has been stored. */
    private final Integer id;
    private final SyncStatus syncStatus;
    private final List<Header> headers;

    public Request(String requestUrl, Verb verb, String jsonBody, List<Header> headers) {
        this.requestUrl = requestUrl;
        this.verb = verb;
        this.jsonBody = jsonBody;
        this.id = null;
        this.syncStatus = SyncStatus.UNSYNCHRONIZED;
        // Copies the headers, so later changes to the caller's list do not reach this request;
        // addHeader changes only the copy.
        this.headers = new ArrayList<>(headers);
    }

    public Request(String requestUrl, Verb verb, String jsonBody, int id, SyncStatus syncStatus,
                   ArrayList<Header> headers) {
        this.requestUrl = requestUrl;
        this.verb = verb;
        this.jsonBody = jsonBody;
        this.id = id;
        this.syncStatus = syncStatus;
        // Keeps the passed list itself, unlike the other constructor, so addHeader also changes
        // the caller's list.
        this.headers = headers;
    }

    public void addHeader(Header header) {
        headers.add(header);
    }

    /**
     * Returns the live list; changes to it change the stored headers.
     */
    public List<Header> getHeaders() {
        return headers;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * The request row followed by one row per header, the form RequestContentProvider.bulkInsert
     * expects.
     */
    public ContentValues[] toContentValues() {
        ContentValues[] headerValues = toHeaderContentValues();
        // One extra slot for the request row, e.g. two headers give an array of three.
        ContentValues[] values = new ContentValues[headerValues.length + 1];
        values[0] = toRequestContentValues();
        System.arraycopy(headerValues, 0, values, 1, headerValues.length);
        return values;
    }

    /**
     * The row id is included only for a stored request, so a new one gets its id from the table.
     */
    public ContentValues toRequestContentValues() {
        ContentValues values = new ContentValues();
        if (id != null) {
            values.put(RequestsDBOpenHelper.KEY_REQUEST_ID, id);
        }
        values.put(RequestsDBOpenHelper.KEY_REQUEST_JSON_BODY, jsonBody);
        values.put(RequestsDBOpenHelper.KEY_REQUEST_TARGET_URL, requestUrl);
        values.put(RequestsDBOpenHelper.KEY_REQUEST_VERB, verb.name());
        // Stored as the ordinal that SyncStatus.getSyncStatus reads back.
        values.put(RequestsDBOpenHelper.KEY_REQUEST_SYNCHRONIZED, syncStatus.ordinal());
        return values;
    }

    public ContentValues[] toHeaderContentValues() {
        ContentValues[] values = new ContentValues[headers.size()];
        for (int i = 0; i < headers.size(); i++) {
            values[i] = new ContentValues();
            values[i].put(RequestsDBOpenHelper.KEY_HEADER_NAME, headers.get(i).getName());
            values[i].put(RequestsDBOpenHelper.KEY_HEADER_VALUE, headers.get(i).getValue());
            // A new request has no id yet, so its header rows get no request key.
            if (id != null) {
                values[i].put(RequestsDBOpenHelper.KEY_HEADER_REQUEST_FK, id);
            }
        }
        return values;
    }

    /**
     * An HttpPut or HttpPost to the target URL carrying the JSON body (UTF-8) and every header.
     */
    public HttpUriRequest toHttpRequest() throws UnsupportedEncodingException {
        HttpEntityEnclosingRequestBase httpRequest =
                verb == Verb.POST ? new HttpPost(requestUrl) : new HttpPut(requestUrl);
        // The charset is named, so non-ASCII text in the body is sent as UTF-8. This constructor
        // is why the method declares UnsupportedEncodingException.
        httpRequest.setEntity(new StringEntity(jsonBody, HTTP.UTF_8));
        for (Header header : headers) {
            // addHeader keeps duplicates, so a header listed twice is sent twice.
            httpRequest.addHeader(header);
        }
        return httpRequest;
    }

    /**
     * Used in failure mails, so the Authorization value is masked as "****".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(verb).append(' ').append(requestUrl)
                .append(" (id ").append(id).append(", ").append(syncStatus).append(")\n");
        for (Header header : headers) {
            // The name is matched case-insensitively, so "authorization" is masked too; all other
            // headers print in full.
            String value = "Authorization".equalsIgnoreCase(header.getName()) ? "****" : header.getValue();
            builder.append(header.getName()).append(": ").append(value).append('\n');
        }
        builder.append(jsonBody);
        return builder.toString();
    }
}
