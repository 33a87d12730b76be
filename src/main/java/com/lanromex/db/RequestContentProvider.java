/*
 * Content provider whose only working operation is bulkInsert, which sorts the given ContentValues
 * into one request and its headers and stores them through the RequestsDBOpenHelper fetched in
 * onCreate. Query, insert, delete and update throw UnsupportedOperationException, and getType
 * returns null.
 */
package com.lanromex.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.apache.log4j.Logger;

public class RequestContentProvider extends ContentProvider {
    private static final Logger LOGGER = Logger.getLogger(RequestContentProvider.class);
    private RequestsDBOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = RequestsDBOpenHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        throw new UnsupportedOperationException("Query is not implemented for RequestContentProvider");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert is not implemented for RequestContentProvider");
    }

    /**
     * Bulk inserts the HTTP request and its constituent headers into the database.
     * The content values should all either contain "HEADER_NAME" so that they are interpreted as headers
     * or "TARGET_URL_COLUMN" so that they are interpreted as the request.  One request, one log.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (values == null || values.length == 0) {
            LOGGER.error("Received null or empty values, not inserting anything");
            return 0;
        }
        
        ContentValues requestValue = null;
        
        // Sized for exactly one request among n values, so n-1 headers are expected; more header
        // entries than that overflow the array with ArrayIndexOutOfBoundsException.
        ContentValues[] headers = new ContentValues[values.length-1];
        int headerIndex = 0;
        
        // Null values and values with neither key are skipped; a value with both keys counts as a
        // header since HEADER_NAME is checked first; a later request replaces an earlier one after
        // logging.
        for (ContentValues value : values) {
            if (value == null) {
                LOGGER.error("Got a null content value passed in");
            } else if (value.containsKey("HEADER_NAME")) {
                headers[headerIndex] = value;
                headerIndex++;
            } else if (value.containsKey("TARGET_URL_COLUMN")) {
                if (requestValue != null) {
                    LOGGER.error("Received multiple requests, original: " + requestValue + " new: " + value);
                }
                requestValue = value;
            }
        }
        
        //on success the count covers the headers plus the request itself
        if (requestValue == null || headerIndex != headers.length) {
            // Example: 4 values with one request and 3 headers pass; one request, 2 headers and a
            // null leave headerIndex 2 against 3 expected, so nothing is inserted and 0 is
            // returned.
            LOGGER.error("Got null requestValue or the incorrect number of headers. RequestValue: " 
                         + requestValue + ", number of headers: " + headerIndex + ", expected number: " + headers.length);
            headerIndex = 0;
        } else {
            // Only reached when every header slot is filled, so the array passed on holds no null
            // entries.
            dbHelper.insertRequest(requestValue, headers);
            headerIndex++;
        }

        return headerIndex;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete is not implemented for RequestContentProvider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update is not implemented for RequestContentProvider");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
 
}
