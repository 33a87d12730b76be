/*
 * Sends pending HTTP requests stored in a database from a background IntentService and records
 * each outcome back in that database. onHandleIntent resets in-progress rows, fetches the IDs to
 * send, shows a notification with the pending count, then calls sendRequest per ID until three
 * timeouts accumulate. sendRequest sorts the status code into success, permanent failure (which
 * also emails details) or retryable failure. The timeout and synced counters are instance fields
 * written by sendRequest and read by onHandleIntent after the loop, so they are reset before every
 * sending loop. onCreate sets up crash reporting, file logging, a restart-on-crash handler, the
 * notification manager, database helper and emailer before any intent is handled.
 */
package com.lanromex.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.bugsense.trace.BugSenseHandler;
import com.lanromex.R;
import com.lanromex.db.RequestsDBOpenHelper;
import com.lanromex.models.Request;
import com.lanromex.petition.utils.RPSUnsentNotificationProcessor;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RequestPerformerService extends IntentService {

    /**
     * This is the Intent to send to the service
     */
    public final static String ACTION = "com.lanromex.services.RequestPerformerService";

    /**
     * Boolean extra; when true and FORCE_RUN_KEY is not, a run only refreshes the notification
     * with the pending count and sends nothing.
     */
    public final static String UPDATE_NOTIFICATION_KEY = "UPDATE_NOTIFICATION_KEY";

    /**
     * Boolean extra that makes a run send requests even when UPDATE_NOTIFICATION_KEY is also set.
     */
    public final static String FORCE_RUN_KEY = "forceRun";

    private static final String TAG = "RequestPerformerService";

    private static final Logger LOGGER = Logger.getLogger(TAG);

    /**
     * Both timeouts are multiplied by 1000 in createClient, giving 30000 ms each.
     */
    private static final int SO_TIMEOUT_SECONDS = 30;

    private static final int CONNECTION_TIMEOUT_SECONDS = 30;

    /** Sending stops once this many requests have timed out in one run. */
    private static final int MAX_TIMEDOUT_REQUESTS = 3;

    private static final int NOTIFICATION_ICON = R.drawable.lanromex_logo;

    private NotificationManager notificationManager;

    private RequestsDBOpenHelper openHelper;

    /**
     * Reset to zero before the sending loop; sendRequest increments it for timeout exceptions and
     * 500 responses, and reaching MAX_TIMEDOUT_REQUESTS ends the loop.
     */
    private int timedOutRequestCount;

    /**
     * Counts requests sendRequest reports as done, including permanent failures, so they are
     * subtracted from the pending count shown after the loop.
     */
    private int syncedRequestCount;

    /**
     * Every notify and cancel call here uses this ID, so there is a single remaining-requests
     * notification that is replaced rather than stacked.
     */
    private static final int NOTIFICATION_ID = 12345;

    private Emailer emailer;

    public RequestPerformerService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting and logging are configured before the uncaught exception handler is
        // installed, since that handler reports through both.
        configureBugsense();
        configureLog4J();
        catchUncaughtExceptions();

        LOGGER.debug("onCreate");

        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        openHelper = RequestsDBOpenHelper.getInstance(getApplicationContext());
        emailer = new Emailer();
    }

    @Override
    public void onDestroy() {
        LOGGER.debug("onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        final boolean forceRun = intent.getBooleanExtra(FORCE_RUN_KEY, false);
        final boolean updateNotification =
                intent.getBooleanExtra(UPDATE_NOTIFICATION_KEY, false);

        LOGGER.debug("onHandleIntent");
        // Called here before the IDs are retrieved and again in the finally block, so the
        // in-progress state is reset at both the start and the end of a sending run.
        openHelper.setInProgressToUnsynchronized();

        Collection<Integer> ids = openHelper.retrieveRequestIDsForSending();

        // A null result is treated like an empty one: the notification is removed and the run
        // ends.
        if (ids == null || ids.isEmpty()) {
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }

        int numRemainingRequests = ids.size();

        if (numRemainingRequests > 0) {
            notifyRemainingRequests(numRemainingRequests);

            // With only an update requested, the notification shown just above is the whole run;
            // for example 5 pending IDs show "Requests: 5" and nothing is sent.
            if (updateNotification && !forceRun) {
                return;
            }

            try {
                timedOutRequestCount = 0;
                syncedRequestCount = 0;
                // Requests are sent one at a time in the collection's iteration order, and the
                // timeout limit is checked after each send.
                for (Integer id : ids) {
                    Request request = openHelper.retrieveRequestByID(id);
                    sendRequest(id, request);
                    if (timedOutRequestCount >= MAX_TIMEDOUT_REQUESTS) {
                        break;
                    }
                }
            } finally {
                // Example: 10 pending, 4 synced or permanently failed before three timeouts stop
                // the loop, leaves 6 in the notification; if all 10 are done it is cancelled. This
                // block runs even if retrieving a request throws.
                int numRemainingRequestsNow = numRemainingRequests - syncedRequestCount;
                if (numRemainingRequestsNow > 0) {
                    notifyRemainingRequests(numRemainingRequestsNow);
                } else {
                    notificationManager.cancel(NOTIFICATION_ID);
                }
                openHelper.setInProgressToUnsynchronized();
                // The instance returned by getInstance is discarded; it is obtained before the
                // static notify call that uses the last known unsent status.
                RPSUnsentNotificationProcessor.getInstance(this);
                RPSUnsentNotificationProcessor.notifyRemainingRequests(RPSUnsentNotificationProcessor.getLastKnownUnsentStatic());
            }
        }
    }

    /**
     * A new client is built for every request, and sendRequest closes it after the outcome is
     * recorded.
     */
    private AndroidHttpClient createClient() {
        AndroidHttpClient client = AndroidHttpClient.newInstance(
                "LanromexUnwired", this);

        HttpParams params = client.getParams();

        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(params,
                CONNECTION_TIMEOUT_SECONDS * 1000);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params,
                SO_TIMEOUT_SECONDS * 1000);

        return client;
    }

    /**
     * Returns true when the request needs no further attempt: a 2xx status marks it synchronized,
     * a 3xx or 4xx marks it permanently failed, and anything else, including status 0 after an
     * exception or a 5xx, marks it unsynchronized. The outcome is decided in the finally block, so
     * it runs whether execute returned or threw.
     */
    private boolean sendRequest(Integer id, Request request) {

        boolean success = false;

        AndroidHttpClient client = null;
        int statusCode = 0;
        HttpResponse response = null;
        Throwable exception = null;
        try {
            client = createClient();
            LOGGER.debug("Running request " + id);
            // if this throws an exception, the finally block will still be processed.
            response = client.execute(request.toHttpRequest());
        } catch (ClientProtocolException e) {
            exception = e;
            LOGGER.error("Protocol exception executing request " + id, exception);
        } catch (IOException e) {
            exception = e;
            LOGGER.error("IO exception executing request " + id, exception);
        } catch (Throwable t) {
            // Catching Throwable lets an unexpected error still reach the outcome handling in
            // finally instead of escaping the loop in onHandleIntent.
            exception = t;
            LOGGER.error("Unknown exception occurred", t);
        } finally {
            // If we get an exception, this will just log it and set the status code to 0.
            statusCode = getStatusCode(response);
            if (wasSuccess(statusCode)) {
                LOGGER.debug("Successfully performed request " + id);
                openHelper.setSynchronized(id);
                success = true;
            } else if (wasUnRetriable(statusCode)) {
                LOGGER.debug("Permanently failed request " + id);
                openHelper.setPermanentlyFailed(id);
                sendFailedEmail(id, request, response, exception, statusCode);
                // A 302 or 401 additionally sends a broadcast restricted to this app's package by
                // setPackage.
                if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY || statusCode == HttpStatus.SC_UNAUTHORIZED) {
                    sendBroadcast(new Intent("com.lanromex.petition.RPS_BROADCAST").setPackage(getPackageName()));
                }
                // Permanent failures return true so the caller subtracts them from the pending
                // count along with successes.
                success = true;
            } else {
                LOGGER.debug("Failed performing request " + id);
                openHelper.setUnsychronized(id);
            }
            // Checked apart from the status branches: a 500 response is marked unsynchronized and
            // also counts toward the timeout limit.
            if (wasTimedOut(response, exception)) {
                timedOutRequestCount++;
            }
            // closed last: the failure mail reads the response body
            if (client != null) {
                client.close();
            }
        }
        if (success) {
            syncedRequestCount++;
        }
        return success;
    }

    /**
     * Both bounds are exclusive, so wasSuccess accepts 200 through 299 and wasUnRetriable accepts
     * 300 through 499.
     */
    private static boolean wasBetween(int val, int lowerBound, int upperBound) {
        return lowerBound < val && val < upperBound;
    }

    private static boolean wasSuccess(int statusCode) {
        return wasBetween(statusCode, 199, 300);
    }

    private static boolean wasUnRetriable(int statusCode) {
        return wasBetween(statusCode, 299, 500);
    }

    /**
     * A socket read timeout, connect timeout or no-response exception counts as a timeout; any
     * other exception falls through to the response check, which returns false for a null response
     * or missing status line.
     */
    private static boolean wasTimedOut(HttpResponse response, Throwable exception) {

        if (exception != null) {
            if (exception instanceof SocketTimeoutException) {
                return true;
            } else if (exception instanceof NoHttpResponseException) {
                return true;
            } else if (exception instanceof ConnectTimeoutException) {
                return true;
            }
        }

        if (response == null || response.getStatusLine() == null) {
            return false;
        } else if (response.getStatusLine().getStatusCode() != HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            return false;
        } else {
            // an internal server error response is treated as a timeout.
            return true;
        }
    }

    /**
     * Returns 0 when there is no response or status line, as after an exception; 0 lies in neither
     * the success nor the permanent range, so the request stays retryable.
     */
    private int getStatusCode(HttpResponse response) {
        if (response == null || response.getStatusLine() == null) {
            LOGGER.debug("Response or status line was null, response: " + response);
        } else {
            final int statusCode = response.getStatusLine().getStatusCode();
            LOGGER.debug("Status code: " + statusCode);
            return statusCode;
        }
        return 0;
    }

    /**
     * Buffers the entity and decodes it as UTF-8; a read failure is logged and the empty string is
     * returned, as is a response without an entity.
     */
    private String getResponseBody(HttpResponse response) {
        String body = "";
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            try {
                BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
                body = EntityUtils.toString(bufferedEntity, HTTP.UTF_8);
            } catch (IOException e) {
                LOGGER.error("Couldn't read message body", e);
            }
        }
        return body;
    }

    /**
     * Notifies the user that there are this many requests remaining.
     * @param numPending The number of pending requests
     */
    private void notifyRemainingRequests(int numPending) {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(NOTIFICATION_ICON)
                .setContentTitle("Remaining Requests")
                .setContentText("Requests: " + numPending);

        notificationManager.notify(NOTIFICATION_ID,
                builder.getNotification());
    }

    private void sendFailedEmail(Integer id, Request request,
            HttpResponse response, Throwable exception, int statusCode) {

        // A null response omits the response section and a null exception adds nothing; the
        // exception message is appended without a label or newline.
        String body = "\nRequest: " + request;
        body += response == null ? "" : "\nResponse: " + getResponseBody(response);
        body += exception == null ? "" : exception.getMessage();

        emailer.sendEmail("Request " + id + " failed with status code " + statusCode, body);
    }

    private void configureBugsense() {
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        // The device ID and line number are attached as extra data to crash reports; either value
        // may be null and is passed on unchanged.
        TelephonyManager tel = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        String IMEI = tel.getDeviceId();
        String phoneNumber = tel.getLine1Number();

        BugSenseHandler.addCrashExtraData("IMEI", IMEI);
        BugSenseHandler.addCrashExtraData("Phone", phoneNumber);
    }

    private static void configureLog4J() {
        final LogConfigurator logConfigurator = new LogConfigurator();

        // Logs go to the Download folder on external storage; org.apache loggers are limited to
        // errors while the root logger records debug output.
        String logFile = Environment.getExternalStorageDirectory()
                + File.separator + "Download" + File.separator
                + "request-service.log";
        logConfigurator.setFileName(logFile);

        // Set log level of a specific logger
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setLevel("org.apache", Level.ERROR);
        logConfigurator.configure();
        LOGGER.debug("Logging to: " + logFile);
    }

    private void catchUncaughtExceptions() {
        final Context context = getApplicationContext();

        // Replaces the process-wide default handler: it reports Exceptions (Errors are only
        // logged), logs the crash, exports the request database, asks to start this service again
        // and then kills the process, so the restart request is issued before the process ends.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                if (ex instanceof Exception) {
                    BugSenseHandler.sendException((Exception) ex);
                }
                LOGGER.error("Crashed, restarting service ", ex);
                openHelper.exportRequestDatabase();
                context.startService(new Intent(context, RequestPerformerService.class));
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }
}
