/*
 * Wraps the app's calls to its REST backend and to a geocoding URL behind one lazily created
 * shared instance. Reads go two ways. The shared asynchronous client reports to a Callback. A
 * short-lived blocking AndroidHttpClient, built per call, returns a Pair of parsed result and
 * error Response. Writes are not sent here: each becomes Request rows bulk-inserted through the
 * ContentResolver, then a broadcast asks a listener to run, with an email report if no row was
 * stored. The credentials from setLoginInformation and the imei header from setImeiHeader are
 * shared state that getHeaders reads, so set them before building requests; createUrl re-reads the
 * base URL from GlobalData on every call.
 */
package com.lanromex.petition.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.http.AndroidHttpClient;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanromex.glibs.utils.StringUtils;
import com.lanromex.models.Request;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.activities.NearestNeighborActivity;
import com.lanromex.petition.exceptions.JsonParseException;
import com.lanromex.petition.models.AppointmentCalendar;
import com.lanromex.petition.models.EventInfo;
import com.lanromex.petition.models.GpsLocation;
import com.lanromex.petition.models.InstantPrescreenRequest;
import com.lanromex.petition.models.InstantPrescreenResponce;
import com.lanromex.petition.models.Json;
import com.lanromex.petition.models.Knocks;
import com.lanromex.petition.models.LocationList;
import com.lanromex.petition.models.NearestLocation;
import com.lanromex.petition.models.NearestNeighborInfo;
import com.lanromex.petition.models.Notification;
import com.lanromex.petition.models.NotificationStatusUpdate;
import com.lanromex.petition.models.Petition;
import com.lanromex.petition.models.PetitionAnswers;
import com.lanromex.petition.models.Recipient;
import com.lanromex.petition.models.Response;
import com.lanromex.petition.models.ResponseError;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.Walklist;
import com.lanromex.petition.models.ingenicoResponseContainer;
import com.lanromex.petition.tasks.RequestEmailClass;
import com.lanromex.petition.utils.DeviceInfoUtils;
import com.lanromex.petition.utils.JsonParser;
import com.lanromex.petition.utils.LocationProcessor;
import com.lanromex.petition.utils.Strings;
import com.lanromex.petition.utils.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * Built only through initialize or getClient(Context), since the constructor is private, so a
 * single object holds the credentials, headers and context that every request builder below reads.
 */
public class LanromexRestClient {

    private static final Logger LOGGER = Logger.getLogger(LanromexRestClient.class.getName());

    /**
     * Async methods report through one of these two methods; a few early exits (a null location,
     * an unreadable API key, an address that cannot be encoded) call neither, so callers should
     * not block waiting on them.
     */
    public interface Callback<RESPONSE_TYPE> {
        void onCompletion(RESPONSE_TYPE response);
        void onError(Response response);
    }

    /**
     * Created on the first initialize or getClient(Context) call and never replaced; the
     * no-argument getClient returns null until then.
     */
    private static LanromexRestClient instance;

    /**
     * Overwritten by every createUrl call, so the value read in the constructor only feeds its
     * debug log.
     */
    private String baseURL = null;
    private String buildSetting = null;

    /**
     * One shared async client for the whole app; setImeiHeader and setLoginInformation add a
     * header and basic auth to it, so they affect every later async call.
     */
    private final AsyncHttpClient client;
    /**
     * Turns response bodies into model objects; its JsonParseException is caught per call and
     * converted into an error Response.
     */
    private final JsonParser parser;

    /**
     * A Callback that discards both the result and the error.
     */
    private static final Callback DO_NOTHING = new Callback() {
        @Override
        public void onCompletion(Object response) {

        }

        @Override
        public void onError(Response response) {

        }
    };

    /**
     * Added by getHeaders to every blocking request and to every stored Request.
     */
    private static final Header JSON_HEADER = new BasicHeader("Content-Type", "application/json");
    /**
     * Null until setImeiHeader runs; getHeaders adds it as it stands, so call setImeiHeader before
     * any blocking request or stored Request is built.
     */
    private Header imeiHeader;

    /**
     * Set by setLoginInformation and cleared by logout. Together with password it decides whether
     * getHeaders adds an Authorization header and whether saveGpsLocation stores anything.
     */
    private String username;

    /**
     * Held as given in memory and only Base64-encoded into a Basic header when a request is built.
     */
    private String password;
    /**
     * Used for string resources, for the ContentResolver in insert and for the broadcast; it is
     * the context passed by whichever caller created the singleton.
     */
    private Context applicationContext;

    /**
     * Reads the base URL from the GlobalData application object, so that object must exist before
     * the first initialize or getClient(Context) call.
     */
    private LanromexRestClient(Context applicationContext) {
        client = new AsyncHttpClient();
        parser = new JsonParser();
        this.applicationContext = applicationContext;
        buildSetting = applicationContext.getString(R.string.buildsetting);
        baseURL = ((GlobalData) GlobalData.getContext()).getBaseUrl();
        LOGGER.debug("Base URL: " +baseURL);
    }

    /**
     * Builds a Basic header from "username:password" in the default charset, encoded with Base64
     * URL_SAFE|NO_WRAP: no line breaks, and '-' and '_' in place of '+' and '/'. For example "a:b"
     * encodes to "YTpi", giving the value "Basic YTpi".
     */
    public static Header createAuthenticationHeader(String username, String password) {
        StringBuilder sb = new StringBuilder();
        sb.append(username);
        sb.append(':');
        sb.append(password);
        byte[] bytes = sb.toString().getBytes();
        String ecncoded = Base64.encodeToString(bytes, Base64.URL_SAFE|Base64.NO_WRAP);
        return new BasicHeader("Authorization", "Basic " + ecncoded);
    }

    /**
     * The header is named "imei" and holds whatever DeviceInfoUtils.getImeiOrUniqueId returns for
     * this context.
     */
    public static Header createImeiHeader(Context context) {
        String imei = DeviceInfoUtils.getImeiOrUniqueId(context);
        return new BasicHeader("imei", imei);
    }

    /**
     * Queues a POST that sets the notification's status to 1 with a local timestamp, through
     * insert. Any exception, including one from insert, is logged and swallowed, so the declared
     * throws never reaches callers.
     */
    public void saveNotification(Notification notification) throws Exception {
        try {
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1: index 0 becomes month 1.
            int month = cal.get(Calendar.MONTH) + 1;
            // No field is zero-padded: day 7 of month 3 at 9:05:03 gives "3-7-YYYY, 9:5:3" with
            // the year in place of YYYY.
            String date = "" + month + "-" +cal.get(Calendar.DAY_OF_MONTH) + "-" + cal.get(Calendar.YEAR) + ", " + cal.get(Calendar.HOUR_OF_DAY) +":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);


            NotificationStatusUpdate statusUpdate = new NotificationStatusUpdate(1, date);

            // The id goes into the path string raw, not through addQueryParams, so createUrl
            // yields base + "/notifications/update-status?id=" + id.
            final Request request = createPostRequest(statusUpdate, createUrl("notifications", "update-status?id=" + notification.getId()));
            insert(request);
            LOGGER.debug("Notification sent via RPS");

        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.debug("SAVE NOTIFICATIONS EXCEPTION: " + e.toString());
        }
    }

    public String getUsername(){
        return this.username;
    }

    public String getPassword(){
        return this.password;
    }

    /**
     * Synchronized lazy creation; a later call with another context still returns the first
     * instance, which keeps the first context.
     */
    public static synchronized LanromexRestClient initialize(Context context) {
        if (instance == null) {
            instance = new LanromexRestClient(context);
        }
        return instance;
    }

    /**
     * Same as initialize; either call may create the instance.
     */
    public static synchronized LanromexRestClient getClient(Context context) {
        if (instance == null) {
            instance = new LanromexRestClient(context);
        }

        return instance;
    }

    /**
     * Unsynchronized read that returns null if neither initialize nor getClient(Context) has run;
     * submitAndEmailIfNeeded reads the username through it.
     */
    public static LanromexRestClient getClient() {
        return instance;
    }

    /**
     * Each blocking call gets a fresh client with this user agent and has to close it; each caller
     * in this class does so in a finally block.
     */
    private AndroidHttpClient getSyncClient() {
        return AndroidHttpClient.newInstance("LanromexUnwired");
    }

    /**
     * Stores the header for blocking requests and stored Requests (through getHeaders) and also
     * adds it to the shared async client.
     */
    public void setImeiHeader(Context context) {
        this.imeiHeader = createImeiHeader(context);
        client.addHeader(imeiHeader.getName(), imeiHeader.getValue());
    }

    /**
     * Query keys for the nearest-neighbor lookup, sent with the device coordinates as decimal
     * strings.
     */
    public static final String CURRENT_LATITUDE = "CURRENTLATITUDE";
    public static final String CURRENT_LONGITUDE = "CURRENTLONGITUDE";
    public static final String TAG = "com.lanromex.petition.services.LanromexRestClient";

    /**
     * Seconds, used for both the connect and the socket timeout by the email and phone checks.
     */
    public static final int VALIDATION_TIMEOUT = 5;

    public static final String REPORTLIST_ENDPOINT = "report/list";
    public static final String ZIP_KEY = "ZIP";

    public static final String FETCH_LOCATION_LIST = "locations";

    /**
     * Seconds; setSyncTimeout turns them into milliseconds for most blocking calls.
     */
    public static final int STANDARD_SYNC_CONNECTION_TIMEOUT_SECONDS = 45;
    public static final int STANDARD_SYNC_SO_TIMEOUT = 30;

    /**
     * Shorter limits for syncPing, so an unreachable server is reported quickly.
     */
    public static final int PING_SYNC_CONNECTION_TIMEOUT_SECONDS = 10;
    public static final int PING_SYNC_SO_TIMEOUT = 5;

    public static final String PETITION_ACTION = "petition";
    public static final String WALKLIST_ENDPOINT = "walklist";
    /**
     * The upper-case path serves both the location-only and the since-date walklist fetches;
     * createUrl appends it as written.
     */
    public static final String WALKLIST_ENDPOINT_SINCE = "WALKLIST/GET";
    public static final String NEARESTNEIGHBOR_ENDPOINT = "petition/get-nearest-neighbor";
    public static final String NEAREST_LOCATIONS_ENDPOINT = "utils/nearestlocation";
    public static final String TALLY_ENDPOINT = "petition/get-user-tally";
    public static final String VALIDATE_EMAIL_ENDPOINT = "utils/verify-email";
    public static final String APPOINTMENT_WINDOWS_ENDPOINT ="calendar/freebusy";
    public static final String INSTANT_PRESCREEN_REQUEST_URL = "transunion/prescreen";

    /**
     * Mutable instance field despite its constant-style name. It holds a full "?CalendarID=..."
     * query string and stays empty until setAppointmentWindowsEndpointId is called (a CALENDAR
     * question); the bare endpoint, as loadAppointmentWindows uses it, serves the default calendar.
     */
    public String APPOINTMENT_WINDOWS_ENDPOINT_ID = "";
    /**
     * Same path as APPOINTMENT_WINDOWS_ENDPOINT; an update differs only by the since query
     * parameter.
     */
    public static final String APPOINTMENT_WINDOWS_UPDATE_ENDPOINT =  "calendar/freebusy";
    /**
     * Query key for incremental fetches. syncLoadAppointmentWindows also tells an update URL from
     * a full load by looking for "since=" in the endpoint.
     */
    public static final String APPOINTMENT_SINCE_DATE_KEY = "since";
    /**
     * Shared by SimpleDateFormat in syncLoadWalklistSince and by Joda in
     * syncUpdateAppointmentWindows; 'Z' prints a numeric offset such as +0000.
     */
    public static final String APPOINTMENT_UPDATE_SINCE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Replaces any earlier id; the value is inserted without URL encoding, so id 7 gives
     * "?CalendarID=7".
     */
    public void setAppointmentWindowsEndpointId(String endpointId){
        APPOINTMENT_WINDOWS_ENDPOINT_ID = "?CalendarID="+endpointId;
    }

    /* GET walklist
    *
    * Requires callback containing Walklist JSON object to handle response data. Initiates an asynchronous request to the
    * designated end point - response data is processed in a callback function. See AsychHttpClient documentation for
    * details.
    *
    * @param callback response callback containing Walklist JSON object for data contained in the response
    * */
    public void loadWalklist(final Callback<Walklist> walklistCallback) {

        // Transport failures reach walklistCallback.onError through CallOnFailureHandler; only
        // onSuccess is overridden here.
        client.get(createUrl(WALKLIST_ENDPOINT), new CallOnFailureHandler(walklistCallback) {

            @Override
            public void onSuccess(final String response) {

                // An empty body means no walklist and completes with null rather than an error.
                if (Strings.isEmpty(response)) {
                    walklistCallback.onCompletion(null);
                } else {

                    // A JsonParseException thrown here is reported through onError.
                    try {
                        Walklist walklist = parser.toWalklist(response);
                        walklistCallback.onCompletion(walklist);
                    } catch (JsonParseException e) {
                        walklistCallback.onError(parseErrors(response));
                    }
                }
            }

        });
    }

    /* GET walklist
     *
     * Returns a pair containing either the downloaded walklist JSON object or a JSON object created from an error message.
     * This method blocks until the work is complete - it must be invoked from an asynchronous task or the user interface
     * thread will be blocked.
     *
     * @return response data containing either walklist data or error message data depending on the result of the
     * REST service call performed in this method
     * */
    public Pair<Walklist, Response> syncLoadWalklist() {

        HttpGet httpGetRequest = new HttpGet(createUrl(WALKLIST_ENDPOINT));
        addHeadersToRequest(httpGetRequest);
        AndroidHttpClient syncClient = getSyncClient();
        setSyncTimeout(syncClient, STANDARD_SYNC_CONNECTION_TIMEOUT_SECONDS, STANDARD_SYNC_SO_TIMEOUT);
        String responseBody = null;
        Walklist walklist = null;
        Response error = null;

        try {
            LOGGER.debug("Attempting walklist GET");
            // Blocks the calling thread until the response arrives or a timeout raises an
            // IOException.
            HttpResponse response = syncClient.execute(httpGetRequest);

            // The body is read before the status check so that error responses can be handed to
            // parseErrors.
            responseBody = getResponseBody(response);
            LOGGER.debug(response.getStatusLine());
            if (isSuccess(response)) {
                // A 204 leaves both walklist and error null, so the caller receives (null, null).
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
                    LOGGER.debug("No content, not parsing.");
                } else {
                    if (responseBody != null && responseBody.length() > 0) {
                        LOGGER.debug("Walklist json size: " + responseBody.length());
                    } else {
                        LOGGER.debug("Walklist json empty: ");
                    }
                    // An empty body goes to the parser unchanged; a JsonParseException from it
                    // reaches the catch below, which puts the raw body in the message.
                    walklist = parser.toWalklist(responseBody);

                    if (walklist != null) {
                        Tracker.appendLog("\n" + Tracker.getTime() +" syncLoadWalklist JSON parsed size: " +walklist.size()+" and walklist.getSubjects() size: "+walklist.getSubjects().size() + " and responsebody size: "+ responseBody.length());
                    }else{
                        Tracker.appendLog("\n" + Tracker.getTime() +" syncLoadWalklist Walklist is null.");
                    }

                    // A full download is not tied to a location, so the stored location in
                    // GlobalData is cleared; syncLoadWalklistForLocation sets it instead. The
                    // static instance is this object once the singleton exists.
                    instance.getGlobalData().setLocation(null);
                }
            } else {
                LOGGER.error(MessageFormat.format("Petition response error ({0}): {1}", response.getStatusLine(), error));
                // For a non-2xx status the body is parsed as the server's error list, falling back
                // to a JsonParse error that holds the raw text.
                error = parseErrors(responseBody);
            }
        } catch (IOException e) {
            // Covers timeouts and connection failures; the caller gets a resource message, not the
            // exception text.
            LOGGER.error("IOException", e);
            error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_WALKLIST_MESSAGE)));
        } catch (JsonParseException e) {
            LOGGER.error("JsonParseException", e);
            error = new Response(new ResponseError("JsonParse", applicationContext.getString(R.string.FAILED_PARSE_MESSAGE) + responseBody));
        } finally {
            syncClient.close();
        }
        return Pair.create(walklist, error);
    }

    /* GET walklist
 *
 * Returns a pair containing either the downloaded walklist JSON object or a JSON object created from an error message.
 * This method blocks until the work is complete - it must be invoked from an asynchronous task or the user interface
 * thread will be blocked.
 *
 * @return response data containing either walklist data or error message data depending on the result of the
 * REST service call performed in this method
 * */
    public Pair<Walklist, Response> syncLoadWalklistForLocation(String location) {

        // Builds base + "/WALKLIST/GET?location=" + the encoded location; a value "North Side" is
        // sent as "North+Side".
        StringBuilder urlBuilder = new StringBuilder(createUrl(WALKLIST_ENDPOINT_SINCE));
        final Pair<String, String> queryParam = Pair.create("location", location);
        urlBuilder.append("?").append(queryParam.first).append("=").append(URLEncoder.encode(queryParam.second));

        String url = urlBuilder.toString();

        HttpGet httpGetRequest = new HttpGet(url);
        addHeadersToRequest(httpGetRequest);
        AndroidHttpClient syncClient = getSyncClient();
        setSyncTimeout(syncClient, STANDARD_SYNC_CONNECTION_TIMEOUT_SECONDS, STANDARD_SYNC_SO_TIMEOUT);
        String responseBody = null;
        Walklist walklist = null;
        Response error = null;

        try {
            LOGGER.debug("Walklist url: " + url);
            HttpResponse response = syncClient.execute(httpGetRequest);

            responseBody = getResponseBody(response);
            LOGGER.debug(response.getStatusLine());
            if (isSuccess(response)) {
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
                    LOGGER.debug("No content, not parsing.");
                } else {
                    if (responseBody != null && responseBody.length() > 0) {
                        LOGGER.debug("Walklist json size: " + responseBody.length());
                    } else {
                        LOGGER.debug("Walklist json empty: ");
                    }
                    walklist = parser.toWalklist(responseBody);

                    GlobalData globalData = instance.getGlobalData();
                    // Stored only after a successful parse; a 204, an error status or a parse
                    // failure leaves the earlier location in GlobalData.
                    globalData.setLocation(location);
                }
            } else {
                LOGGER.error(MessageFormat.format("Petition response error ({0}): {1}", response.getStatusLine(), error));
                error = parseErrors(responseBody);
            }
        } catch (IOException e) {
            LOGGER.error("IOException", e);
            error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_WALKLIST_MESSAGE)));
        } catch (JsonParseException e) {
            LOGGER.error("JsonParseException", e);
            error = new Response(new ResponseError("JsonParse", applicationContext.getString(R.string.FAILED_PARSE_MESSAGE) + responseBody));
        } finally {
            syncClient.close();
        }
        return Pair.create(walklist, error);
    }

    /* GET walklist updates
     *
     * Returns a pair containing either the downloaded walklist JSON object with any new subjects appended or a JSON object
     * created from an error message.
     * This method blocks until the work is complete - it must be invoked from an asynchronous task or the user interface
     * thread will be blocked.
     *
     * @param since The last time we fetched updates
     * @return response data containing either walklist data or error message data depending on the result of the
     * REST service call performed in this method
     * */
    public Pair<Walklist, Response> syncLoadWalklistSince(Date since, String location) {

        StringBuilder urlBuilder = new StringBuilder(createUrl(WALKLIST_ENDPOINT_SINCE));
        // Formats the date in the device's default time zone with its numeric offset. The value
        // is URL-encoded so the '+' in the offset survives query-string decoding.
        SimpleDateFormat dateFormat = new SimpleDateFormat(APPOINTMENT_UPDATE_SINCE_DATE_FORMAT);
        String dateString = dateFormat.format(since);
        final Pair<String, String> queryParam = Pair.create(APPOINTMENT_SINCE_DATE_KEY, dateString);
        urlBuilder.append("?").append(queryParam.first).append("=").append(URLEncoder.encode(queryParam.second));

        // The location filter is optional; when given it is joined with '&' because "since" has
        // already opened the query.
        if (location != null) {
            final Pair<String, String> location_query = Pair.create("location", location);
            urlBuilder.append("&").append(location_query.first).append("=").append(URLEncoder.encode(location_query.second));
        }

        String url = urlBuilder.toString();

        HttpGet httpGetRequest = new HttpGet(url);
        addHeadersToRequest(httpGetRequest);
        AndroidHttpClient syncClient = getSyncClient();
        setSyncTimeout(syncClient, STANDARD_SYNC_CONNECTION_TIMEOUT_SECONDS, STANDARD_SYNC_SO_TIMEOUT);
        String responseBody = null;
        Walklist walklist = null;
        Response error = null;

        try {
            LOGGER.debug("Walklist url: " + url);
            HttpResponse response = syncClient.execute(httpGetRequest);

            responseBody = getResponseBody(response);
            LOGGER.debug(response.getStatusLine());
            if (isSuccess(response)) {
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
                    LOGGER.debug("No content, not parsing.");
                } else {
                    if (responseBody != null && responseBody.length() > 0) {
                        LOGGER.debug("Walklist since json size: " + responseBody.length());
                    } else {
                        LOGGER.debug("Walklist since json empty: ");
                    }
                    // Unlike the other two walklist loads, this one leaves GlobalData's location
                    // untouched.
                    walklist = parser.toWalklist(responseBody);
                }
            } else {
                LOGGER.error(MessageFormat.format("Petition response error ({0}): {1}", response.getStatusLine(), error));
                error = parseErrors(responseBody);
            }
        } catch (IOException e) {
            LOGGER.error("IOException", e);
            error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_WALKLIST_MESSAGE)));
        } catch (JsonParseException e) {
            LOGGER.error("JsonParseException", e);
            error = new Response(new ResponseError("JsonParse", applicationContext.getString(R.string.FAILED_PARSE_MESSAGE) + responseBody));
        } finally {
            syncClient.close();
        }
        return Pair.create(walklist, error);
    }

    /* GET petition
     *
     * Requires callback containing Petition JSON object to handle response data. Initiates an asynchronous request to the
     * designated end point - response data is processed in a callback function. See AsychHttpClient documentation for
     * details.
     *
     * @param callback response callback containing Petition JSON object for data contained in the response
     * */
    public void loadPetition(final Callback<Petition> petitionCallback) {

        client.get(createUrl(PETITION_ACTION), new CallOnFailureHandler(petitionCallback) {

            @Override
            public void onSuccess(final String response) {

                try {
                    // There is no empty-body check here; what an empty body yields depends on
                    // parser.toPetition, and a JsonParseException becomes onError through
                    // parseErrors.
                    Petition petition = parser.toPetition(response);
                    petitionCallback.onCompletion(petition);

                } catch (JsonParseException e) {
                    petitionCallback.onError(parseErrors(response));
                }
            }

        });
    }

    /* GET petition SYNC
     *
     * Returns a pair containing either the downloaded Petition JSON object or an error response object.
     * This method blocks until the work is complete - it must be invoked from an asynchronous task or the user interface
     * thread will be blocked.
     *
     * @return response data containing either petition data or an error response object
     * */
    public Pair<Petition, Response> syncLoadPetition() {

        HttpGet httpGet = new HttpGet(createUrl(PETITION_ACTION));
        addHeadersToRequest(httpGet);
        String responseBody = null;
        Petition petition = null;
        Response error = null;

        AndroidHttpClient syncClient = getSyncClient();
        setSyncTimeout(syncClient, STANDARD_SYNC_CONNECTION_TIMEOUT_SECONDS, STANDARD_SYNC_SO_TIMEOUT);

        try {
            LOGGER.debug("Attempting petition GET");
            HttpResponse response = syncClient.execute(httpGet);

            responseBody = getResponseBody(response);
            LOGGER.debug(response.getStatusLine());
            // Both a 2xx status and a non-empty body are needed, so a 204 takes the error branch
            // and goes through parseErrors.
            if (isSuccess(response) && Strings.isNotEmpty(responseBody)) {
                LOGGER.debug("Petition json size: " + responseBody.length());
                Tracker.appendLog("\n" + Tracker.getTime() + " Petition JSON size: " + responseBody.length());
                // The raw JSON is cached in GlobalData before parsing, so it is stored even when
                // parsing then fails.
                instance.getGlobalData().setPetitionResponseBody(responseBody);

                //setting petitionJson
                petition = parser.toPetition(responseBody);
                // Keeps the source JSON on the model next to its parsed fields.
                petition.setPetitionJSON(responseBody);


            } else {
                error = parseErrors(responseBody);
                LOGGER.error(MessageFormat.format("Petition response error ({0}): {1}", response.getStatusLine(), error));
                Tracker.appendLog("/n" + Tracker.getTime() + " Petition response error (" + response.getStatusLine() + "): " + error);
            }

        } catch (ClientProtocolException e) {
            // This catch sits before the IOException one because ClientProtocolException is a
            // subclass of it. A malformed auth challenge becomes an AuthorizationError whose
            // message is itself JSON text; other protocol errors become a ServerError.
            if (e.getCause() instanceof MalformedChallengeException) {
                error = new Response(new ResponseError("AuthorizationError", "{\"errors\": [{ \"type\": \"auth\", \"message\": \"Invalid username or password.\" }]}"));
            } else {
                error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
            }
            LOGGER.error("Protocol exception", e);
        } catch (IOException e) {
            LOGGER.error("IOException", e);
            error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
        } catch (JsonParseException e) {
            LOGGER.error("JsonParseException", e);
            error = new Response(new ResponseError("JsonParse", applicationContext.getString(R.string.FAILED_PARSE_MESSAGE) + responseBody));
        } finally {
            syncClient.close();
        }

        return Pair.create(petition, error);
    }

    /* GET locations
    *
    * Returns a pair containing either a LocationList JSON object or an error response object.
    * This method blocks until the work is complete - it must be invoked from an asynchronous task or the user interface
    * thread will be blocked.
    *
    *
    * @return response data containing either location JSON List object or an error response object
    * */
    public Pair<LocationList, Response> syncLoadLocationList() {

        HttpGet httpGet = new HttpGet(createUrl(FETCH_LOCATION_LIST));
        addHeadersToRequest(httpGet);

        String responseBody = null;
        LocationList locations = null;
        Response error = null;

        AndroidHttpClient syncClient = getSyncClient();
        setSyncTimeout(syncClient, STANDARD_SYNC_CONNECTION_TIMEOUT_SECONDS, STANDARD_SYNC_SO_TIMEOUT);

        try {
            LOGGER.debug("Attempting locationlist GET");
            HttpResponse response = syncClient.execute(httpGet);

            responseBody = getResponseBody(response);
            LOGGER.debug(response.getStatusLine());
            // As in syncLoadPetition, a 2xx with an empty body is treated as an error and parsed
            // as one.
            if (isSuccess(response) && Strings.isNotEmpty(responseBody)) {
                LOGGER.debug("Locations json size: " + responseBody.length());
                locations = parser.toLocationList(responseBody);
            } else {
                error = parseErrors(responseBody);
                LOGGER.error(MessageFormat.format("Locations response error ({0}): {1}", response.getStatusLine(), error));
            }

        } catch (ClientProtocolException e) {
            if (e.getCause() instanceof MalformedChallengeException) {
                error = new Response(new ResponseError("AuthorizationError", "{\"errors\": [{ \"type\": \"auth\", \"message\": \"Invalid username or password.\" }]}"));
            } else {
                // Location-list failures reuse the petition-loading message.
                error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
            }
            LOGGER.error("Protocol exception", e);
        } catch (IOException e) {
            LOGGER.error("IOException", e);
            error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
        } catch (JsonParseException e) {
            LOGGER.error("JsonParseException", e);
            error = new Response(new ResponseError("JsonParse", applicationContext.getString(R.string.FAILED_PARSE_MESSAGE) + responseBody));
        } finally {
            syncClient.close();
        }

        return Pair.create(locations, error);
    }

    /* GET tally
    *
    * Returns a String containing the user tally.
    * This method blocks until the work is complete - it must be invoked from an asynchronous task or the user interface
    * thread will be blocked.
    *
    *
    * @return response data containing a JSON with the user tally
    * */
    public String syncLoadTally() {

        HttpGet httpGet = new HttpGet(createUrl(TALLY_ENDPOINT));
        addHeadersToRequest(httpGet);

        String responseBody = null;
        Response error = null;

        AndroidHttpClient syncClient = getSyncClient();
        setSyncTimeout(syncClient, STANDARD_SYNC_CONNECTION_TIMEOUT_SECONDS, STANDARD_SYNC_SO_TIMEOUT);

        try {
            LOGGER.debug("Attempting tally GET");
            HttpResponse response = syncClient.execute(httpGet);

            responseBody = getResponseBody(response);
            LOGGER.debug(response.getStatusLine());
            // On success the raw JSON body is returned; nothing is parsed here.
            if (isSuccess(response) && Strings.isNotEmpty(responseBody)) {
                LOGGER.debug("Tally json size: " + responseBody.length());
            } else {
                error = parseErrors(responseBody);
                LOGGER.error(MessageFormat.format("Locations response error ({0}): {1}", response.getStatusLine(), error));
                // Every failure path returns null, so callers cannot tell a server error from a
                // network one; only the log records which.
                return null;
            }

        } catch (ClientProtocolException e) {
            if (e.getCause() instanceof MalformedChallengeException) {
                error = new Response(new ResponseError("AuthorizationError", "{\"errors\": [{ \"type\": \"auth\", \"message\": \"Invalid username or password.\" }]}"));
            } else {
                error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
            }
            LOGGER.error("Protocol exception", e);
            return null;
        } catch (IOException e) {
            LOGGER.error("IOException", e);
            error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
            return null;
        } catch (JsonParseException e) {
            LOGGER.error("JsonParseException", e);
            error = new Response(new ResponseError("JsonParse", applicationContext.getString(R.string.FAILED_PARSE_MESSAGE) + responseBody));
            return null;
        } finally {
            // finally still closes the client after the early returns in the branches and catches
            // above.
            syncClient.close();
        }

        return responseBody;
    }

    /**
     * Blocking GET of the report list that returns the top-level keys of the JSON object as
     * category names. The list is never null: any failure, or a body that is not a JSON object,
     * leaves it empty. Call it off the UI thread.
     */
    public ArrayList<String> syncLoadReportList(){
        HttpGet httpGet = new HttpGet(createUrl(REPORTLIST_ENDPOINT));
        addHeadersToRequest(httpGet);

        String responseBody = null;
        JSONObject petitions = null;
        ArrayList<String> reportCategories = new ArrayList<String>();
        Response error = null;

        AndroidHttpClient syncClient = getSyncClient();
        setSyncTimeout(syncClient, STANDARD_SYNC_CONNECTION_TIMEOUT_SECONDS, STANDARD_SYNC_SO_TIMEOUT);

        try {
            LOGGER.debug("Attempting report list GET");
            HttpResponse response = syncClient.execute(httpGet);

            responseBody = getResponseBody(response);
            Log.e("sk", "sk report : " + responseBody);
            LOGGER.debug(response.getStatusLine());
            if (isSuccess(response) && Strings.isNotEmpty(responseBody)) {
                LOGGER.debug("Report list json: " + responseBody);

                try {
                    // A body that is not a JSON object is only printed; petitions stays null and
                    // the list stays empty.
                    petitions = new JSONObject(responseBody);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

                if (petitions != null) {
                    // A body {"A":[...],"B":[...]} yields [A, B], in the order the JSONObject
                    // returns its keys.
                    Iterator iter = petitions.keys();
                    while(iter.hasNext()){
                        String currentKey = (String)iter.next();
                        reportCategories.add(currentKey);
                    }
                }

            } else {
                error = parseErrors(responseBody);
                LOGGER.error(MessageFormat.format("Locations response error ({0}): {1}", response.getStatusLine(), error));
            }

        } catch (ClientProtocolException e) {
            if (e.getCause() instanceof MalformedChallengeException) {
                error = new Response(new ResponseError("AuthorizationError", "{\"errors\": [{ \"type\": \"auth\", \"message\": \"Invalid username or password.\" }]}"));
            } else {
                error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
            }
            LOGGER.error("Protocol exception", e);
        } catch (IOException e) {
            LOGGER.error("IOException", e);
            error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
        } catch (JsonParseException e) {
            LOGGER.error("JsonParseException", e);
            error = new Response(new ResponseError("JsonParse", applicationContext.getString(R.string.FAILED_PARSE_MESSAGE) + responseBody));
        } finally {
            syncClient.close();
        }

        return reportCategories;
    }

    /* GET email validation
    *
    * Returns a String containing if the email can receive mail.
    * This method blocks until the work is complete - it must be invoked from an asynchronous task or the user interface
    * thread will be blocked.
    *
    * @return response data containing a JSON with true if the email can receive mail, false otherwise.
    * */
    public String validateEmail(String email) {

        // Every space is removed before encoding, so "a b" becomes "ab".
        String cleanEmail = email.replaceAll(" ", "");
        Log.e("about to verify email", "sk about to verify email " + cleanEmail);
        try {
            // If encoding fails, the space-stripped text is sent unencoded.
            cleanEmail = URLEncoder.encode(cleanEmail, "utf-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        HttpGet httpGet = new HttpGet(createUrl(VALIDATE_EMAIL_ENDPOINT) + "?email=" + cleanEmail);

        Log.e("verify email requ", "sk url " + httpGet.getURI());
        addHeadersToRequest(httpGet);

        JSONObject email_verification = null;
        String responseBody = null;
        Response error = null;

        AndroidHttpClient syncClient = getSyncClient();
        // 5 s to connect and 5 s per read, so a slow check fails fast with an IOException and a
        // null result.
        setSyncTimeout(syncClient, VALIDATION_TIMEOUT, VALIDATION_TIMEOUT);

        try {
            LOGGER.debug("Attempting verify email GET");
            HttpResponse response = syncClient.execute(httpGet);

            // The body is returned whatever the status, so callers also receive error bodies; null
            // comes back only when there is no entity or the request or the read throws.
            responseBody = getResponseBody(response);
            Log.e("sk", "sk verify email : " + responseBody);
            LOGGER.debug(response.getStatusLine());
            if (isSuccess(response) && Strings.isNotEmpty(responseBody)) {
                LOGGER.debug("Verify Email json: " + responseBody);

                try {
                    // The JSON is parsed only as a check here; callers get the raw string, not
                    // this object.
                    email_verification = new JSONObject(responseBody);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

                if (email_verification != null) {
                    email_verification.keys();
                }

            } else {
                error = parseErrors(responseBody);
                LOGGER.error(MessageFormat.format("Validation email response error ({0}): {1}", response.getStatusLine(), error));
            }

        } catch (ClientProtocolException e) {
            if (e.getCause() instanceof MalformedChallengeException) {
                error = new Response(new ResponseError("AuthorizationError", "{\"errors\": [{ \"type\": \"auth\", \"message\": \"Invalid username or password.\" }]}"));
            } else {
                error = new Response(new ResponseError("ServerError", "IO Exception while validating email"));
            }
            LOGGER.error("Protocol exception", e);
        } catch (IOException e) {
            LOGGER.error("IOException", e);
            error = new Response(new ResponseError("ServerError", "IO Exception while validating email"));
        } catch (JsonParseException e) {
            LOGGER.error("JsonParseException", e);
            error = new Response(new ResponseError("JsonParse", applicationContext.getString(R.string.FAILED_PARSE_MESSAGE) + responseBody));
        } finally {
            syncClient.close();
        }

        return responseBody;
    }


    /* GET phone validation
   *
   * Returns a String containing if the phone number is valid.
   * This method blocks until the work is complete - it must be invoked from an asynchronous task or the user interface
   * thread will be blocked.
   *
   * @return response data containing a JSON with true if the phone is valid, false otherwise.
   * */
    public String validatePhoneNumber(String phone) {

        Log.e("about to verify phone number", "sk about to verify phone " + phone);

        // Falls back to the raw number if encoding fails; "+1 555" is sent encoded as "%2B1+555".
        String encodedPhone = phone;
        try {
            encodedPhone = URLEncoder.encode(phone, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is written inline rather than taken from a constant; the same 5 s limits and
        // raw-body return as validateEmail apply.
        HttpGet httpGet = new HttpGet(createUrl("utils/verify-phone") + "?phone=" + encodedPhone);
        addHeadersToRequest(httpGet);

        JSONObject phone_verification = null;
        String responseBody = null;
        Response error = null;

        AndroidHttpClient syncClient = getSyncClient();
        setSyncTimeout(syncClient, VALIDATION_TIMEOUT, VALIDATION_TIMEOUT);

        try {
            LOGGER.debug("Attempting verify email GET");
            HttpResponse response = syncClient.execute(httpGet);

            responseBody = getResponseBody(response);
            Log.e("sk", "sk verify phone : " + responseBody);
            LOGGER.debug(response.getStatusLine());
            if (isSuccess(response) && Strings.isNotEmpty(responseBody)) {
                LOGGER.debug("Verify Phone json: " + responseBody);

                try {
                    phone_verification = new JSONObject(responseBody);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

                if (phone_verification != null) {
                    phone_verification.keys();
                }

            } else {
                error = parseErrors(responseBody);
                LOGGER.error(MessageFormat.format("Validation phone response error ({0}): {1}", response.getStatusLine(), error));
            }

        } catch (ClientProtocolException e) {
            if (e.getCause() instanceof MalformedChallengeException) {
                error = new Response(new ResponseError("AuthorizationError", "{\"errors\": [{ \"type\": \"auth\", \"message\": \"Invalid username or password.\" }]}"));
            } else {
                error = new Response(new ResponseError("ServerError", "IO Exception while validating phone"));
            }
            LOGGER.error("Protocol exception", e);
        } catch (IOException e) {
            LOGGER.error("IOException", e);
            error = new Response(new ResponseError("ServerError", "IO Exception while validating phone"));
        } catch (JsonParseException e) {
            LOGGER.error("JsonParseException", e);
            error = new Response(new ResponseError("JsonParse", applicationContext.getString(R.string.FAILED_PARSE_MESSAGE) + responseBody));
        } finally {
            syncClient.close();
        }

        return responseBody;
    }


    /* GET appointmentWindows
    *
    * Requires callback receiving the raw response string to handle response data. Initiates an asynchronous request to the
    * designated end point - response data is processed in a callback function. See AsychHttpClient documentation for
    * details.
    *
    * @param callback response callback containing the response string
    * */
    public void loadAppointmentWindows(final Callback<String> petitionCallback) {

        // Hands the raw body to the callback unparsed; the catch only covers a JsonParseException
        // thrown from inside the callback.
        client.get(createUrl(APPOINTMENT_WINDOWS_ENDPOINT), new CallOnFailureHandler(petitionCallback) {

            @Override
            public void onSuccess(final String response) {

                try {
                    petitionCallback.onCompletion(response);


                } catch (JsonParseException e) {
                    petitionCallback.onError(parseErrors(response));
                }
            }

        });
    }

    /**
     * Synchronously loads an appointment calendar.  Should only be called from a background job.
     *
     * @param endpoint the endpoint to load data from.
     * @return the loaded calendar or response error.
     */
    private Pair<AppointmentCalendar, Response> syncLoadAppointmentWindows(String endpoint) {
        HttpGet httpGet = new HttpGet(createUrl(endpoint));
        addHeadersToRequest(httpGet);

        AppointmentCalendar appointmentCalendar = null;
        Response error = null;

        AndroidHttpClient syncClient = getSyncClient();
        setSyncTimeout(syncClient, STANDARD_SYNC_CONNECTION_TIMEOUT_SECONDS, STANDARD_SYNC_SO_TIMEOUT);
        String json = null;
        try {
            LOGGER.debug("Attempting appointmentWindows GET");
            HttpResponse response = syncClient.execute(httpGet);

            json = getResponseBody(response);
            LOGGER.debug(response.getStatusLine());
            // A 2xx with an empty body, such as a 204, takes the error branch.
            if (isSuccess(response) && Strings.isNotEmpty(json)) {
                LOGGER.debug("AppointmentWindows json size: " + json.length());
                // A null result from the parser leaves the cache as it was and returns (null,
                // null).
                appointmentCalendar = parser.toAppointmentCalendar(json);

                if (appointmentCalendar != null) {
                    // A full load is cached globally; an update ("since") only brings the changes,
                    // which the update task merges into the held calendar. The held calendar is
                    // then stamped: syncUpdateAppointmentWindows reads it as "since" next time.
                    if (!endpoint.contains(APPOINTMENT_SINCE_DATE_KEY + "=")) instance.getGlobalData().setAppointmentCalendar(appointmentCalendar);
                    // If GlobalData held no calendar and this were an update URL,
                    // getAppointmentCalendar would be null here; syncUpdateAppointmentWindows
                    // prevents that by running a full load first.
                    getAppointmentCalendar().setLastUpdateDate(new Date());
                }
            } else {
                error = parseErrors(json);
                LOGGER.error(MessageFormat.format("AppointmentWindows response error ({0}): {1}", response.getStatusLine(), error));
            }

        } catch (ClientProtocolException e) {
            if (e.getCause() instanceof MalformedChallengeException) {
                error = new Response(new ResponseError("AuthorizationError", "{\"errors\": [{ \"type\": \"auth\", \"message\": \"Invalid username or password.\" }]}"));
            } else {
                error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
            }
            LOGGER.error("Protocol exception", e);
        } catch (IOException e) {
            LOGGER.error("IOException", e);
            error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
        } catch (JsonParseException e) {
            LOGGER.error("JsonParseException", e);
            error = new Response(new ResponseError("JsonParse", applicationContext.getString(R.string.FAILED_PARSE_MESSAGE) + json));
        } finally {
            syncClient.close();
        }

        return Pair.create(appointmentCalendar, error);

    }

    /**
     * Should only be called from a background job.
     *
     * @return the loaded calendar or response error.
     */
    public Pair<AppointmentCalendar, Response> syncLoadAppointmentWindows() {
        // The id suffix is empty until setAppointmentWindowsEndpointId runs, giving base +
        // "/calendar/freebusy", or with id 7 base + "/calendar/freebusy?CalendarID=7".
        return syncLoadAppointmentWindows(APPOINTMENT_WINDOWS_ENDPOINT+APPOINTMENT_WINDOWS_ENDPOINT_ID);
    }

    /**
     * Should only be called from a background job.
     * <p/>
     * Loads the appointments changed since the last update of the current appointmentCalendar.
     *
     * @return the loaded calendar or response error.
     */
    public Pair<AppointmentCalendar, Response> syncUpdateAppointmentWindows() {
        if (getAppointmentCalendar() == null) return syncLoadAppointmentWindows(); // nothing loaded yet
        // The stamp set after the previous load becomes the since value, so each update asks only
        // for changes after it.
        Date lastUpdate = getAppointmentCalendar().getLastUpdateDate();
        DateTimeFormatter formatter = DateTimeFormat.forPattern(APPOINTMENT_UPDATE_SINCE_DATE_FORMAT);
        // Joda formats the time in the default zone with a numeric offset; addQueryParams then
        // URL-encodes it, turning '+' into %2B and ':' into %3A.
        String queryDate = formatter.print(new DateTime(lastUpdate));
        // With an id set, the endpoint already contains '?', so addQueryParams joins since with
        // '&': ".../calendar/freebusy?CalendarID=7&since=...".
        return syncLoadAppointmentWindows(addQueryParams(APPOINTMENT_WINDOWS_ENDPOINT+APPOINTMENT_WINDOWS_ENDPOINT_ID, Pair.create(APPOINTMENT_SINCE_DATE_KEY, queryDate)));
    }

    /* GET send InstantPrescreenRequest
    *
    * Sends an instant prescreen request as query parameters, returns the parsed InstantPrescreenResponce or an error response
    *
    * @return Pair<InstantPrescreenResponce, Response> </Pair>
    * */
    public Pair<InstantPrescreenResponce, Response> syncSendInstantRequest(InstantPrescreenRequest instantPrescreenRequest) {
        // A null request returns (null, null) without contacting the server.
        if (instantPrescreenRequest == null) return Pair.create(null, null);

        List<Pair<String, String>> queryParams = new ArrayList<>();
        // Only non-empty fields become parameters, in this fixed order; a request with just first
        // and last name gives "?firstName=...&lastName=...".
        if (Strings.isNotEmpty(instantPrescreenRequest.getFirstName()))
            queryParams.add(Pair.create("firstName", instantPrescreenRequest.getFirstName()));
        if (Strings.isNotEmpty(instantPrescreenRequest.getLastName()))
            queryParams.add(Pair.create("lastName", instantPrescreenRequest.getLastName()));
        if (Strings.isNotEmpty(instantPrescreenRequest.getAddress()))
            queryParams.add(Pair.create("address", instantPrescreenRequest.getAddress()));
        if (Strings.isNotEmpty(instantPrescreenRequest.getCity()))
            queryParams.add(Pair.create("city", instantPrescreenRequest.getCity()));
        if (Strings.isNotEmpty(instantPrescreenRequest.getState()))
            queryParams.add(Pair.create("state", instantPrescreenRequest.getState()));
        if (Strings.isNotEmpty(instantPrescreenRequest.getZipCode()))
            queryParams.add(Pair.create("zipCode", instantPrescreenRequest.getZipCode()));
        if (Strings.isNotEmpty(instantPrescreenRequest.getPhone()))
            queryParams.add(Pair.create("phone", instantPrescreenRequest.getPhone()));

        // Converted to an array for the varargs addQueryParams; an empty list leaves the URL with
        // no query at all.
        Pair<String, String>[] queryParamsArray = queryParams.toArray(new Pair[queryParams.size()]);
        String url = addQueryParams(createUrl(INSTANT_PRESCREEN_REQUEST_URL), queryParamsArray);

        HttpGet get = new HttpGet(url);
        addHeadersToRequest(get);
        InstantPrescreenResponce responce = null;
        Response error = null;

        // This local blocking client hides the shared async client field for the rest of the
        // method.
        AndroidHttpClient client = getSyncClient();
        setSyncTimeout(client, STANDARD_SYNC_CONNECTION_TIMEOUT_SECONDS, STANDARD_SYNC_SO_TIMEOUT);

        String responceBody = null;

        try {
            LOGGER.debug("Attempt to send instant prescreen request.");
            HttpResponse httpResponse = client.execute(get);
            responceBody = getResponseBody(httpResponse);
            LOGGER.debug(httpResponse.getStatusLine());

            if (isSuccess(httpResponse) && Strings.isNotEmpty(responceBody)) {
                LOGGER.debug("Instant prescreen request's response body: " + responceBody);

                try {
                    responce = parser.toInstantPrescreenResponce(responceBody);

                } catch (JsonParseException e) {
                    // A parse failure here is reported as NoResponse with a prescreen message, not
                    // as the JsonParse error the outer catch would build.
                    error = new Response(new ResponseError("NoResponse", applicationContext.getString(R.string.INSTANT_PRESCREEN_CLIENT_ERROR_MESSAGE)));
                }

            } else {
                error = parseErrors(responceBody);
                LOGGER.error("Instant prescreen request's response error (" + httpResponse.getStatusLine() + "): " + error);
            }

        } catch (ClientProtocolException e) {
            if (e.getCause() instanceof MalformedChallengeException) {
                error = new Response(new ResponseError("AuthorizationError", "{\"errors\": [{ \"type\": \"auth\", \"message\": \"Invalid username or password.\" }]}"));
            } else {
                error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
            }
            LOGGER.error("Protocol exception", e);
        } catch (IOException e) {
            LOGGER.error("IOException", e);
            error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
        } catch (JsonParseException e) {
            LOGGER.error("JsonParseException", e);
            error = new Response(new ResponseError("JsonParse", applicationContext.getString(R.string.FAILED_PARSE_MESSAGE) + responceBody));
        } finally {
            client.close();
        }

        return Pair.create(responce, error);
    }

    /**
     * Copies the current getHeaders list onto a blocking request; headers are computed per call,
     * so a login or logout between calls changes what is sent.
     */
    private void addHeadersToRequest(final HttpUriRequest httpRequest) {

        final List<Header> headers = getHeaders();

        for (Header header : headers) {
            httpRequest.addHeader(header);
        }
    }

    /**
     * Returns the imei header, the JSON Content-Type and, only when username and password are both
     * non-empty, a fresh Basic Authorization header; capacity 3 fits that maximum. The same list
     * is stored inside each queued Request.
     */
    private List<Header> getHeaders() {

        final List<Header> headers = new ArrayList<Header>(3);

        headers.add(imeiHeader);
        headers.add(JSON_HEADER);

        if (hasAuthenticationInformation()) {
            headers.add(createAuthenticationHeader(username, password));
        }

        return headers;
    }

    private boolean hasAuthenticationInformation() {

        return Strings.isNotEmpty(username) && Strings.isNotEmpty(password);
    }

    /**
     * Buffers the entity and decodes it as UTF-8 when the entity names no charset of its own;
     * returns null when the response has no entity.
     */
    private String getResponseBody(HttpResponse response) throws IOException {
        String responseBody;
        HttpEntity entity = response.getEntity();
        responseBody = entity != null ? EntityUtils.toString(new BufferedHttpEntity(entity), "UTF-8") : null;
        return responseBody;
    }

    /* Saves credentials
     *
     * Saves provided credentials as the username and password to be attached as request headers when making API requests.
     *
     * @param username REST service's username
     * @param password REST service's password (not hashed)
     * */
    public void setLoginInformation(String username, String password) {

        this.username = username;
        this.password = password;
        // The async client gets basic auth here; blocking and stored requests get it from
        // getHeaders, which reads the fields set above.
        addAuthorizationInfoToClients(username, password);
    }

/* Saves the credentials for future requests and stores the 'login' request
 *
 * @param username REST service's username
 * @param password REST service's password (not hashed)
 * @param eventInfo event data sent with the 'login' request
 * */
public void login(String username, String password, final EventInfo eventInfo) throws Exception {
    // Credentials go in first so that the login Request, which takes its headers from getHeaders
    // when created, carries the Authorization header.
    setLoginInformation(username, password);
    // Stored through insert as a PUT to base + "/events/login"; the declared exception comes from
    // insert.
    Request loginRequest = createRequest(eventInfo, createUrl("events", "login"));
    insert(loginRequest);
}
    /* GET ping
     *
     * Calls ping interface in REST calling unauthenticated service.
     *
     * @param callback response callback receiving true if the API is reachable, an error otherwise
     */
    public void ping(final Callback<Boolean> pingCallback) {

        // No extra headers are added here, but the shared async client still sends any basic auth
        // and imei header set on it earlier.
        client.get(createUrl("ping"), new CallOnFailureHandler(pingCallback) {
            @Override
            public void onSuccess(String response) {
                pingCallback.onCompletion(true);
            }

            @Override
            public void onFailure(Throwable cause, String response) {
                // Overrides the base failure handler so the body is parsed as an error list
                // instead of being wrapped as a ResponseFailed error.
                pingCallback.onError(parseErrors(response));
            }
        });

    }

    /**
     * Should only be called from a worker thread
     *
     * @return true if the server at our base url is reachable.
     */
    public boolean syncPing() {
        // No headers are added and only the status is checked: any 2xx is true, anything else
        // false.
        HttpGet httpGet = new HttpGet(createUrl("ping"));
        AndroidHttpClient syncClient = getSyncClient();
        // 10 s to connect and 5 s per read, so a dead server is noticed quickly.
        setSyncTimeout(syncClient, PING_SYNC_CONNECTION_TIMEOUT_SECONDS, PING_SYNC_SO_TIMEOUT);

        try {
            HttpResponse response = syncClient.execute(httpGet);
            return isSuccess(response);

        } catch (IOException e) {
            // Timeouts and unreachable hosts both end here and give false.
            e.printStackTrace();
            return false;
        } finally {
            syncClient.close();
        }
    }

    /**
     * Looks up addresses at a device location through the geocoding URL from resources and
     * delivers a Set with at most one Subject. A null location or a failed key lookup returns
     * without calling the callback.
     */
    public void reverseGeocodeLocation(final Location location, final Callback<Set<Subject>> subjectCallback) {
        if (location == null) {
            LOGGER.error("Location is null!");
            return;
        }

        // Latitude 1.5 and longitude 2.5 give "latlng=1.5,2.5", sent unencoded.
        String point = location.getLatitude() + "," + location.getLongitude();
        String url = getGlobalData().getString(R.string.geocode_url) + "?latlng=" + point + "&sensor=true";

        try {
            // getString throws Resources.NotFoundException when the resource is absent, which is
            // the case the catch below handles.
            url = url + "&key=" + getGlobalData().getApplicationContext().getString(R.string.geoCodeApiKey);
        } catch (Exception e) {
            LOGGER.error("geoCodeApiKey retrieval error!");
            return;
        }

        client.get(url, new CallOnFailureHandler(subjectCallback) {
            @Override
            public void onSuccess(String response) {
                subjectCallback.onCompletion(parseGeocodeResponse(response));
            }
        });

    }

    public void forwardGeocodeAddress(final String address, final Callback<GeoPoint> locationCallback) {

        String url;

        try {
            // The free-text address is URL-encoded as UTF-8; if that fails, the method returns
            // without calling the callback.
            url = getGlobalData().getString(R.string.geocode_url) + "?address=" + URLEncoder.encode(address, "utf-8") + "&sensor=false";
        } catch (UnsupportedEncodingException ex) {
            LOGGER.error("Trouble encoding address, cancelling geocode", ex);
            return;
        }

        try {
            url = url + "&key=" + getGlobalData().getApplicationContext().getString(R.string.geoCodeApiKey);
        } catch (Exception ex) {
            LOGGER.error("geoCodeApiKey retrieval error!");
            return;
        }

        client.get(url, new CallOnFailureHandler(locationCallback) {
            @Override
            public void onSuccess(String response) {
                // When no point is found the callback gets a NoResponse error whose message ends
                // with the searched address.
                GeoPoint location = parseForwardGeocodeResponse(response);
                if(location == null){
                    locationCallback.onError(new Response(new ResponseError("NoResponse", applicationContext.getString(R.string.NO_LOCATION_FOUND_FOR_ADDRESS_MESSAGE) + address)));
                } else {
                    locationCallback.onCompletion(location);
                }
            }
        });
    }

    /**
     * Reads results[0].geometry.location.lat and lng. An empty results array, a geometry or
     * location object that is not there, or malformed JSON gives null, which the caller reports as
     * an error.
     */
    private GeoPoint parseForwardGeocodeResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // optJSONArray returns null for an absent key, so neither an absent nor an empty
            // results array throws.
            JSONArray array = obj.optJSONArray("results");
            if (array == null || array.length() == 0) {
                return null;
            }

            // just take first location
            JSONObject location = array.getJSONObject(0);

            JSONObject geometry = location.optJSONObject("geometry");
            if(geometry != null){
                JSONObject geoLocation = geometry.optJSONObject("location");
                if(geoLocation != null){
                    Double lat = geoLocation.optDouble("lat");
                    Double lng = geoLocation.optDouble("lng");

                    if(lat != null && lng != null){
                        return new GeoPoint(lat,lng);
                    }
                }
            }


        } catch (JSONException ex){
            LOGGER.error("Difficulty parsing forward geocode", ex);
        }

        return null;
    }

    /**
     * Walks the results in order and returns a set with the first Subject that has address data
     * plus city, state and zip; if none qualifies the set is empty.
     */
    public Set<Subject> parseGeocodeResponse(String response) {
        Set<Subject> subjectList = new HashSet<Subject>();

        try {
            JSONObject obj = new JSONObject(response);
            JSONArray array = obj.optJSONArray("results");
            if (array == null || array.length() == 0) {
                return subjectList;
            }

            for(int i = 0; i < array.length(); i++){

                JSONObject location = array.getJSONObject(i);

                // A new Subject for each result, so fields from a rejected result never carry over
                // to the next.
                Subject subject = new Subject();

                if (location != null) {

                    JSONArray components = location.optJSONArray("address_components");
                    String streetNumber = null;
                    // Components are read in their given order, so a route only makes an address
                    // line if a street number came before it: "12" then "Main St" gives "12 Main
                    // St".
                    for (int ii = 0; ii < components.length(); ii++) {

                        JSONObject component = components.getJSONObject(ii);

                        if (component != null) {

                            if (isType(component, "street_number")) {
                                streetNumber = component.optString("long_name", "");

                                // street numbers given as a range (e.g. "84-45") are discarded
                                if(streetNumber.contains("-")){
                                    streetNumber = null;
                                    continue;
                                }

                            } else if (isType(component, "route")) {
                                String route = component.optString("long_name", "");
                                if ((streetNumber != null) && (route != null)) {
                                    subject.setAddressLine1(streetNumber + " " + route);
                                }

                            } else if (isType(component, "locality")) {
                                subject.setCity(component.optString("long_name"));

                            } else if (isType(component, "postal_code")) {
                                subject.setZip(component.optString("long_name"));

                            } else if (isType(component, "administrative_area_level_1")) {
                                // The state uses short_name while the other fields use long_name.
                                subject.setState(component.optString("short_name"));
                            }
                        }
                    }
                    if (subject.hasAddressData() && subject.getCity() != null && subject.getState() != null && subject.getZip() != null) {
                        subjectList.add(subject);
                        return subjectList;
                    }
                }

            }
        } catch (Throwable e) {
            // Throwable is caught, so a result without address_components makes
            // components.length() throw and parsing ends with the set still empty.
            LOGGER.error("Error parsing geocode response: " + response, e);
        }

        return subjectList;
    }

    /**
     * Converts seconds to the milliseconds HttpConnectionParams expects: 45 becomes 45000 for
     * connecting and 30 becomes 30000 between reads.
     */
    private void setSyncTimeout(AndroidHttpClient client, final int connectionTimeoutSeconds, final int socketTimeoutSeconds) {
        HttpParams httpParameters = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeoutSeconds * 1000);
        HttpConnectionParams.setSoTimeout(httpParameters, socketTimeoutSeconds * 1000);
    }

    /**
     * True when the component's "types" array holds this exact string; an absent array counts as
     * no match.
     */
    private boolean isType(JSONObject component, String type) throws JSONException {
        JSONArray types = component.optJSONArray("types");
        if (types == null) {
            return false;
        }
        for (int i = 0; i < types.length(); i++) {
            if (type.equals(types.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any status from 200 to 299 inclusive counts: 204 passes, 301 and 404 do not.
     */
    private boolean isSuccess(final HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        return HttpStatus.SC_OK <= statusCode && statusCode <= 299;
    }



    /**
     * Only the async client is set here; blocking requests get the header per call from
     * getHeaders.
     */
    private void addAuthorizationInfoToClients(String username, String password) {
        client.setBasicAuth(username, password);
    }

    /* Stores the 'logout' request and clears the credentials set by setLoginInformation.
     * @param eventInfo event data sent with the 'logout' request
     * */
    public void logout(EventInfo eventInfo) throws Exception {
        // The logout Request is built before the fields are cleared, so it still carries the
        // Authorization header.
        Request logoutRequest = createRequest(eventInfo, createUrl("events", "logout"));
        insert(logoutRequest);

        // Clearing them stops getHeaders from adding Authorization to later blocking and stored
        // requests, and makes saveGpsLocation skip.
        username = null;
        password = null;

    }


    /* Stores the request for the request performer service and triggers it.
     * If nothing could be stored, the request details are emailed.
     * @param request the request to be persisted
     * */
    public void insert(Request request) throws Exception {


        // One Request may expand into several rows; all of them are handed to bulkInsert together.
        final ContentValues[] values = request.toContentValues();
        LOGGER.debug("Inserting: "+values.length+" values");

        for (ContentValues value : values) {
            LOGGER.debug("Value: "+ value);
        }


        ContentResolver contentResolver = applicationContext.getContentResolver();
        // The return value counts the rows stored; 0 triggers the email report below.
        int bulkInsertAddedValues = contentResolver.bulkInsert(Request.REQUEST_URI, values);


        LOGGER.debug("bulkInsert added values: " + bulkInsertAddedValues + " values");
        Tracker.appendLog("\n" + Tracker.getTime() +" bulkInsert added values: " + bulkInsertAddedValues + " values");


        //if it failed to insert into the database...
        if(bulkInsertAddedValues == 0){
            // The literal kept if getJsonBody throws, so the email still has a body and a length
            // to report.
            String jsonBody = "getJsonBody()";

            try{
                jsonBody = request.getJsonBody();
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                String emailBody = "LanromexRestClient inserted 0 values when trying to send data to the RPS from GRUApp. Tried to insert: "+values.length+" values with approximate size: " + jsonBody.length() + "\n";

                // Failures while emailing are printed and ignored, so insert still sends the
                // broadcast.
                submitAndEmailIfNeeded(request, jsonBody, emailBody);

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Sent after every insert, whether rows were stored or not, with forceRun=true for
        // whatever receiver listens for this action.
        final Intent start = new Intent();
        start.setAction("com.lanromex.services.RequestPerformerService");
        start.putExtra("forceRun", true);
        applicationContext.sendBroadcast(start);
    }

    /**
     * Emails a report on a request that may need reprocessing: the given or default intro, user,
     * script id, time, app and device details, URL, headers and body. An exception while composing
     * is printed and the text built so far is still sent; the email task starts on every call.
     */
    protected void submitAndEmailIfNeeded(Request request, String jsonBody, String composeEmailText) throws Exception{

        String emailText = composeEmailText;

        try {

            String userName = getClient().getUsername();

            // Empty text selects the default message about recovering after the app process was
            // destroyed.
            if(StringUtils.isNullOrEmpty(emailText)){
                emailText = "This request is being sent to RPS after the system recovered from the application process being destroyed. "+
                        "It likely succeeded, but in case it didn't here are the details to reprocess it, and some useful information. Have an amazing day! \n\n";
            }

            emailText += String.format("User Name: %s\n", userName);

            if(((GlobalData) GlobalData.getContext()).getPetition() != null) {
                emailText += String.format("Script Id: %d\n", ((GlobalData) GlobalData.getContext()).getPetition().getId());
            }

            emailText += String.format("Current time: %s\n", com.lanromex.glibs.utils.DeviceInfoUtils.getFormattedTimeString());

            String fullAppVersion = "GruApp " + com.lanromex.glibs.utils.DeviceInfoUtils.getAppVersion(GlobalData.getContext());
            emailText += String.format("App Version: %s\n", fullAppVersion);
            emailText += String.format("App Version Type: %s\n", GlobalData.getContext().getResources().getString(R.string.versionType));
            emailText += String.format("Android Version: %s\n", com.lanromex.glibs.utils.DeviceInfoUtils.getAndroidVersion());
            emailText += String.format("Device Type: %s\n\n", com.lanromex.glibs.utils.DeviceInfoUtils.getDeviceName());

            emailText += String.format("Url: %s\n",request.getRequestUrl());

            List<Header> headers = request.getHeaders();

            for(int i =0; i<headers.size();i++){
                // Authorization values are masked as "****", so the email never shows the encoded
                // credentials; other headers are sent as they are.
                String headerValue = "Authorization".equalsIgnoreCase(headers.get(i).getName()) ? "****" : headers.get(i).getValue();
                emailText += String.format("Headers: %s\n",  headers.get(i).getName() + ":" + headerValue);
            }

            emailText += String.format("\nBody Size: %s\n",  jsonBody.length());
            emailText += String.format("Body: %s",  jsonBody);

        }catch (Exception e){
            e.printStackTrace();
        }

        String subject = "LanromexRestClient RPS Bulkinsert";
        final RequestEmailClass requestEmail = new RequestEmailClass(GlobalData.getContext(), emailText, subject);


        requestEmail.execute(GlobalData.getContext());
    }


    /* Saves knock activity
     * Stores a 'knock' request describing the knock at a door
     *
     * @param knocks instance of Knocks class containing info related to the knock
     * */
    public void saveKnocks(Knocks knocks) throws Exception {
        // Queues a PUT to base + "/events/knock"; errors, including any from insert, are logged
        // and swallowed.
        try {
            Request knockRequest = createRequest(knocks, createUrl("events", "knock"));
            insert(knockRequest);
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.debug("SAVE KNOCKS EXCEPTION: " + e.toString());
        }
    }

    /**
     * Async lookup at base + "/petition/recipient-lookup-by-zip?ZIP=..." with the zip URL-encoded.
     * An unparseable body becomes a NoResponse error, a transport failure a ResponseFailed one.
     */
    public void getRecipient(String ZIP, final Callback<Recipient> recipientCallback) {

        final String url = addQueryParams(createUrl("petition", "recipient-lookup-by-zip"), Pair.create("ZIP", ZIP));
        client.get(url, new CallOnFailureHandler(recipientCallback) {

            @Override
            public void onSuccess(String response) {
                try {
                    final Recipient recipient = parser.toRecipient(response);
                    recipientCallback.onCompletion(recipient);
                } catch (JsonParseException e) {
                    recipientCallback.onError(new Response(new ResponseError("NoResponse", applicationContext.getString(R.string.NO_VALID_RECIPIENT_FOR_QUERY_ZIP_MESSAGE))));
                }
            }
        });
    }



    /* GET subjects
     *
     * Returns a pair containing either the list of subjects fitting the provided query parameters or a JSON object created from an error message.
     * This method blocks until the work is complete - it must be invoked from an asynchronous task or the user interface
     * thread will be blocked.
     *
     * @param lastName lastName query argument to use when looking up the subjects
     * @param zip zip query argument to use when looking up the subjects
     *
     * @return response data containing either subject data or error message data depending on the result of the
     * REST service call performed in this method
     * */
    public Pair<List<Subject>, Response> getSubjects(String lastName, String zip) {

        // Parameters go in this order, each UTF-8 encoded: "?ZIP=<zip>&lastname=<lastName>".
        final String url = addQueryParams(createUrl("petition", "subject-lookup"), Pair.create("ZIP", zip), Pair.create("lastname", lastName));

        HttpGet httpGetRequest = new HttpGet(url);
        addHeadersToRequest(httpGetRequest);
        AndroidHttpClient syncClient = getSyncClient();
        setSyncTimeout(syncClient, STANDARD_SYNC_CONNECTION_TIMEOUT_SECONDS, STANDARD_SYNC_SO_TIMEOUT);
        String responseBody = null;
        List<Subject> subjects = null;
        Response error = null;

        try {
            HttpResponse response = syncClient.execute(httpGetRequest);

            responseBody = getResponseBody(response);
            if (isSuccess(response) && Strings.isNotEmpty(responseBody)) {
                LOGGER.debug("Subjects Lookup json size: " + responseBody.length());
                try {
                    subjects = parser.toSubjectList(responseBody);
                } catch (JsonParseException e) {
                    // A parse failure is reported with the no-subjects message rather than as a
                    // JsonParse error.
                    error = new Response(new ResponseError("NoResponse", applicationContext.getString(R.string.NO_SUBJECTS_FOUND_MESSAGE)));                }

            } else {
                error = parseErrors(responseBody);
            }
        } catch (IOException e) {
            LOGGER.error("Error loading walklist", e);
            error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_WALKLIST_MESSAGE)));
        } catch (JsonParseException e) {
            LOGGER.error("JsonParseException", e);
            error = new Response(new ResponseError("JsonParse", applicationContext.getString(R.string.FAILED_PARSE_MESSAGE) + responseBody));
        } finally {
            syncClient.close();
        }

        return Pair.create(subjects, error);
    }

    /* Saves gps locations
     *
     * Stored 'gps' request(s) expressing the coordinates of the tablet during the walklist rotation.
     *
     * @param gpsLocation instance of GpsLocation class containing info related to the rotation
     * */
    public void saveGpsLocation(GpsLocation gpsLocation) throws Exception {

        // GPS points are only queued while both credentials are set; otherwise they are dropped
        // with a debug log, not kept for later.
        if (!Strings.isEmpty(this.username) && !Strings.isEmpty(this.password)) {
            Request gpsRequest = createRequest(gpsLocation, createUrl("events", "gps"));
            insert(gpsRequest);
            return;

        } else {
            LOGGER.debug("Not saving GPS information, not logged in: username or password empty");
        }
    }

    /* Saves ingenico response
    *
    * Stored 'ingenicoResponseContainer' request(s) expressing ingenico responce.
    *
    * @param ingenicoResponseContainer instance of ingenicoResponseContainer class containing info related to payment
    * */
    public void saveIngenicoResponse(ingenicoResponseContainer ingenicoResponseContainer) throws Exception {

        // The full JSON goes to the tracker log and logcat before a PUT to base +
        // "/petition/ingenico-response" is queued; exceptions from insert reach the caller.
        Tracker.appendLog(Tracker.getTime() + " " + ingenicoResponseContainer.toJson());
        Log.d("PETITION ANSWERS JSON: ", ingenicoResponseContainer.toJson());

        Request ingenicoResponseRequest = createRequest(ingenicoResponseContainer, createUrl("petition", "ingenico-response"));

        insert(ingenicoResponseRequest);
    }

    /* Saves petition answers
     *
     * Stored 'petitionAnswers' request(s) expressing the answers to the petition's questions.
     *
     * @param petitionAnswers instance of PetitionAnswers class containing the answers
     * */
    public void savePetitionAnswers(PetitionAnswers petitionAnswers) throws Exception {
        // Unlike saveKnocks, failures from insert reach the caller. The answers JSON is logged
        // before the request is built.
        Tracker.appendLogLn("[SUBMITTED SURVEY ANSWERS] " + petitionAnswers.toJson());
        Log.d("PETITION ANSWERS JSON: ", petitionAnswers.toJson());
        Request answerRequest = createRequest(petitionAnswers, createUrl("petition", "answers"));
        insert(answerRequest);
    }


    /**
     * Parses a server error body into a Response. If the parser rejects it, returns a Response
     * with one JsonParse error that holds the raw body.
     */
    private Response parseErrors(String response) {

        Response error = null;

        try {
            error = parser.toResponse(response);

        } catch (JsonParseException e) {
            final List<ResponseError> errors = new ArrayList<ResponseError>();
            errors.add(new ResponseError("JsonParse", applicationContext.getString(R.string.FAILED_PARSE_MESSAGE) + response));
            error = new Response(errors);
        }
        return error;
    }

    /**
     * Queued writes use PUT by default; the payload is serialised and the headers are taken from
     * getHeaders when the Request is created.
     */
    private Request createRequest(final Json payload, final String url) {
        LOGGER.debug("createRequest to url: "+url);
        return new Request(url, Request.Verb.PUT, payload.toJson(), getHeaders());
    }


    /**
     * Same as createRequest but with POST; saveNotification is its only caller in this class.
     */
    private Request createPostRequest(final Json payload, final String url) {
        return new Request(url, Request.Verb.POST, payload.toJson(), getHeaders());
    }



    /**
     * Re-reads the base URL on every call so a change in GlobalData applies to the next request,
     * then appends each part after a "/": ("events", "login") gives base + "/events/login". Parts
     * are not encoded, so a part that carries a query keeps it as written.
     */
    private String createUrl(String... endPoints) {

        baseURL = ((GlobalData) GlobalData.getContext()).getBaseUrl();
        StringBuilder url = new StringBuilder(baseURL);

        for (String endPoint : endPoints) {
            url.append("/"+endPoint);
        }

        return url.toString();
    }

    /**
     * Starts with '?' unless the URL already has one, then uses '&'. ("ZIP", "1 2") appended to a
     * plain URL gives url + "?ZIP=1+2".
     */
    private String addQueryParams(String url, Pair<String, String>... queryParams) {

        StringBuilder sb = new StringBuilder(url);

        String paramSeparator = url.contains("?") ? "&" : "?";
        for (Pair<String, String> queryParam : queryParams) {

            String encode = null;
            try {
                encode = URLEncoder.encode(queryParam.second, "utf-8");
            } catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }

            // A value that fails to encode is skipped, but the separator below still switches to
            // '&'.
            if (encode != null) {
                sb.append(paramSeparator).append(queryParam.first).append("=").append(encode);
            }
            paramSeparator = "&";
        }

        return sb.toString();
    }

    /**
     * The application context returned by GlobalData.getContext must be the GlobalData object; the
     * cast fails otherwise.
     */
    private GlobalData getGlobalData(){
        return ((GlobalData) GlobalData.getContext());
    }

    /**
     * Reads the calendar cached in GlobalData, which stays null until a full load stores one.
     */
    protected AppointmentCalendar getAppointmentCalendar(){
        return getGlobalData().getAppointmentCalendar();
    }

    /**
     * Blocking lookup around the last known device location, asking for up to 12 rows and adding a
     * question filter when NearestNeighborActivity.sigQuestionId is set.
     */
    public Pair<NearestNeighborInfo, Response> syncLoadNearestNeighbor() {
        String url = createUrl(NEARESTNEIGHBOR_ENDPOINT);

        Context context = ((GlobalData) GlobalData.getContext()).getApplicationContext();
        // Uses the last fix LocationProcessor already has; it does not request a new one.
        Location currentLocation = LocationProcessor.getLastKnownLocation(context);

        // bail out, we dont have a location!
        if(currentLocation == null) {
            LOGGER.debug("Nearest neighbor attempt failed: location is null");
            // No request is made without a location; the caller gets a ServerError with the
            // petition-loading message.
            return Pair.create(null, new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE))));
        }

        String url_params;

        // -1 means no question filter. Otherwise the URL ends
        // "?CURRENTLATITUDE=1.5&CURRENTLONGITUDE=2.5&toprows=12&questionId=4" for question 4.
        if (NearestNeighborActivity.sigQuestionId != -1){
            url_params = addQueryParams(url,
                    Pair.create(CURRENT_LATITUDE, Double.toString(currentLocation.getLatitude())),
                    Pair.create(CURRENT_LONGITUDE, Double.toString(currentLocation.getLongitude())),
                    Pair.create("toprows", Integer.toString(12)),
                    Pair.create("questionId", Integer.toString(NearestNeighborActivity.sigQuestionId)));

            Tracker.appendLog(url_params.toString());

            LOGGER.debug("IM HERE");


        }else{
            url_params = addQueryParams(url,
                    Pair.create(CURRENT_LATITUDE, Double.toString(currentLocation.getLatitude())),
                    Pair.create(CURRENT_LONGITUDE, Double.toString(currentLocation.getLongitude())),
                    Pair.create("toprows", Integer.toString(12)));
        }

        HttpGet httpGet = new HttpGet(url_params);
        addHeadersToRequest(httpGet);
        String responseBody = null;
        String jsonObject = null;
        NearestNeighborInfo nearestNeighborInfo = null;
        Response error = null;

        AndroidHttpClient syncClient = getSyncClient();
        setSyncTimeout(syncClient, STANDARD_SYNC_CONNECTION_TIMEOUT_SECONDS, STANDARD_SYNC_SO_TIMEOUT);

        try {
            LOGGER.debug("Attempting nearest neighbor GET");
            HttpResponse response = syncClient.execute(httpGet);

            responseBody = getResponseBody(response);
            LOGGER.debug(response.getStatusLine());
            if (isSuccess(response) && Strings.isNotEmpty(responseBody)) {
                LOGGER.debug("Nearest Neighbor json size: " + responseBody.length());

                try {
                    // The data is expected under "NearestNeighbors". If the body is not an object
                    // or lacks that key, the whole body goes to the parser instead.
                    JSONObject json = new JSONObject(responseBody);
                    jsonObject = json.get("NearestNeighbors").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonObject = responseBody;
                }
                nearestNeighborInfo = parser.toNearestNeighbor(jsonObject);

            } else {
                error = parseErrors(responseBody);
                LOGGER.error(MessageFormat.format("Locations response error ({0}): {1}", response.getStatusLine(), error));
            }

        } catch (ClientProtocolException e) {
            if (e.getCause() instanceof MalformedChallengeException) {
                error = new Response(new ResponseError("AuthorizationError", "{\"errors\": [{ \"type\": \"auth\", \"message\": \"Invalid username or password.\" }]}"));
            } else {
                error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
            }
            LOGGER.error("Protocol exception", e);
        } catch (IOException e) {
            LOGGER.error("IOException", e);
            error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
        } catch (JsonParseException e) {
            LOGGER.error("JsonParseException", e);
            // Both the full body and the extracted part are appended to the message.
            error = new Response(new ResponseError("JsonParse", applicationContext.getString(R.string.FAILED_PARSE_MESSAGE) + responseBody + jsonObject));
        } finally {
            syncClient.close();
        }

        return Pair.create(nearestNeighborInfo, error);
    }

    public String syncLoadQuestionTally(String questionId) {
        // The id is appended unencoded inside the path string passed to createUrl.
        String url = createUrl("petition/get-question-tally?QuestionId=" + questionId);
        HttpGet httpGet = new HttpGet(url);
        addHeadersToRequest(httpGet);

        String responseBody = "";
        Response error = null;

        // There is no setSyncTimeout call here, so this client keeps its default timeouts.
        AndroidHttpClient syncClient = getSyncClient();

        try {
            HttpResponse response = syncClient.execute(httpGet);
            responseBody = getResponseBody(response);

            // Returns the literal "Unsuccessful" for a non-2xx status, an empty body or a body
            // that is exactly "null".
            if (!isSuccess(response) || !Strings.isNotEmpty(responseBody) || responseBody.equals("null")) {
                error = parseErrors(responseBody);
                LOGGER.error(MessageFormat.format("Response error ({0}): {1}", response.getStatusLine(), responseBody));
                return "Unsuccessful";
            }

        } catch (ClientProtocolException e) {
            if (e.getCause() instanceof MalformedChallengeException) {
                LOGGER.error("syncLoadQuestionTally() Invalid Credentials");
                error = new Response(new ResponseError("AuthorizationError", "{\"errors\": [{ \"type\": \"auth\", \"message\": \"Invalid username or password.\" }]}"));
            } else {
                error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
            }
            LOGGER.error("Protocol exception", e);
        } catch (IOException e) {
            LOGGER.error("IOException", e);
            error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
        } catch (JsonParseException e) {
            LOGGER.error("JsonParseException", e);
            error = new Response(new ResponseError("JsonParse", applicationContext.getString(R.string.FAILED_PARSE_MESSAGE) + responseBody));
        } finally {
            syncClient.close();
        }

        // Success returns the raw body. After a caught exception the initial "" comes back, unless
        // the body had already been read.
        return responseBody;
    }

    public Pair<ArrayList<NearestLocation>, Response> syncLoadNearestLocations(String questionId, String latitude, String longitude, String routeMode){
        String url = createUrl(NEAREST_LOCATIONS_ENDPOINT);

        String url_params;

        // Parameters go in this order: questionid, longitude, latitude, routemode; the coordinates
        // arrive as strings and are encoded as given.
        url_params = addQueryParams(url,
                Pair.create("questionid", questionId),
                Pair.create("longitude", longitude),
                Pair.create("latitude", latitude),
                Pair.create("routemode", routeMode));

        HttpGet httpGet = new HttpGet(url_params);
        addHeadersToRequest(httpGet);
        String responseBody = null;
        String jsonArray = null;
        // Starts empty so a failure returns an empty list next to the error.
        ArrayList<NearestLocation> nearestLocations = new ArrayList<NearestLocation>();
        Response error = null;

        AndroidHttpClient syncClient = getSyncClient();
        setSyncTimeout(syncClient, STANDARD_SYNC_CONNECTION_TIMEOUT_SECONDS, STANDARD_SYNC_SO_TIMEOUT);

        try {
            LOGGER.debug("Attempting nearest locations GET");
            HttpResponse response = syncClient.execute(httpGet);

            responseBody = getResponseBody(response);
            LOGGER.debug(response.getStatusLine());
            if (isSuccess(response) && Strings.isNotEmpty(responseBody)) {
                LOGGER.debug("Nearest Neighbor json size: " + responseBody.length());

                try {
                    JSONObject json = new JSONObject(responseBody);
                    // Extracts the "nearestlocations" value; a body that is not an object with
                    // that key is handed to Gson whole.
                    jsonArray = json.get("nearestlocations").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonArray = responseBody;
                }
                // The anonymous TypeToken keeps the generic element type so Gson builds
                // NearestLocation objects; for a List target Gson creates an ArrayList, which fits
                // the declared variable.
                nearestLocations = new Gson().fromJson(jsonArray, new TypeToken<List<NearestLocation>>(){}.getType());

            } else {
                error = parseErrors(responseBody);
                LOGGER.error(MessageFormat.format("Nearest locations response error ({0}): {1}", response.getStatusLine(), error));
            }

        } catch (ClientProtocolException e) {
            if (e.getCause() instanceof MalformedChallengeException) {
                error = new Response(new ResponseError("AuthorizationError", "{\"errors\": [{ \"type\": \"auth\", \"message\": \"Invalid username or password.\" }]}"));
            } else {
                error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
            }
            LOGGER.error("Protocol exception", e);
        } catch (IOException e) {
            LOGGER.error("IOException", e);
            error = new Response(new ResponseError("ServerError", applicationContext.getString(R.string.IOEXCEPTION_WHILE_LOADING_PETITION_MESSAGE)));
        } catch (JsonParseException e) {
            LOGGER.error("JsonParseException", e);
            error = new Response(new ResponseError("JsonParse", applicationContext.getString(R.string.FAILED_PARSE_MESSAGE) + responseBody));
        } finally {
            syncClient.close();
        }

        return Pair.create(nearestLocations, error);
    }

    /**
     * Base handler for the async calls. A failure logs the cause and calls onError with a
     * ResponseFailed error holding the raw response text; each caller overrides onSuccess.
     */
    public static class CallOnFailureHandler extends AsyncHttpResponseHandler {

        /**
         * A raw type so one handler class serves callbacks of any result type.
         */
        private Callback callback;

        public CallOnFailureHandler(Callback<?> callback) {
            this.callback = callback;
        }

        /**
         * Also receives non-2xx replies from the async client, with the body as the response text.
         */
        @Override
        public void onFailure(Throwable cause, String response) {
            LOGGER.error("Failed doing call: " + response, cause);
            callback.onError(new Response(new ResponseError("ResponseFailed", response)));
        }

    }

}
