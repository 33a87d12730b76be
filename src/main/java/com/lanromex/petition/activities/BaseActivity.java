package com.lanromex.petition.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.lanromex.glibs.utils.DeviceStateUtils;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.exceptions.GoToActivityExceptionHandler;
import com.lanromex.petition.models.EventInfo;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.utils.BatteryPerformance;
import com.lanromex.petition.utils.ClassRetriever;
import com.lanromex.petition.utils.LocationProcessor;
import com.lanromex.petition.utils.RPSUnsentNotificationProcessor;
import com.lanromex.petition.views.ConfirmCancelDialogBuilder;
import com.splunk.mint.Mint;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Base Activity contains general purpose activity methods.
 */
public class BaseActivity extends AppCompatActivity {
    // General Activity variables
    private static final String TAG = BaseActivity.class.getName();
    protected Dialog activeDialog=null;
    private BroadcastReceiver logoutReceiver = null;
    static public final boolean isDebug = false;
    static public final boolean isSilent = true;
    public static boolean isSubjectInfo = false;

    private static final Logger LOGGER = Logger.getLogger(BaseActivity.class.getName());

    // Notification keys
    protected static final int NOTIFICATION_ID=123;

    // Activity intent keys
    protected static final String ACTIVITY_RESULT_KEY="ACTIVITY_RESULT_KEY";
    protected static final String CALLING_ACTIVITY_KEY="CALLING_ACTIVITY_KEY";

    /**
     * Logout Intent Action - Leads to the Login Activity.
     */
    public static final String LOGOUT_ACTION = "com.lanromex.petition.LOGOUT_ACTION";

    /**
     * 30 * 1000 = 30000 ms, the delay before the timed logout fires.
     */
    private final static int LOGOUT_TIMEOUT = 30*1000;

    /**
     * Activity creation method. Initializes the rest client and installs the default
     * uncaught exception handler.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOGGER.debug("Creating: "+getClass());
        LanromexRestClient.initialize(getApplicationContext());
        // The handler is replaced on every activity creation and refers to the activity being
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new GoToActivityExceptionHandler(this));
    }

    /** Called when the activity is becoming visible to the user. */
    @Override
    public void onStart() {
        super.onStart();
        LOGGER.debug(getClass()+":onStart()");
    }

    /**
     * Called after {@link #onStop} when the current activity is being restarted and displayed to the
     * user again.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        LOGGER.debug(getClass()+":onRestart()");
    }

    /** Called when the activity will start interacting with the user. */
    @Override
    public void onResume() {
        super.onResume();
        LOGGER.debug(getClass() + ":onResume()");

        // log out when the logout broadcast arrives
        if (logoutReceiver == null) {
            logoutReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    logout();
                }
            };
        }

        // only register a receiver if we are not the login activity
        if (!BaseLoginActivity.class.isAssignableFrom(getClass())) {
            IntentFilter intentFilter = new IntentFilter(LOGOUT_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(logoutReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(logoutReceiver, intentFilter);
            }
        }
    }

    /** Called when the system is about to start resuming a previous activity. */
    @Override
    public void onPause() {
        super.onPause();
        LOGGER.debug(getClass() + ":onPause()");

        // only unregister if we are not the login activity
        if (!BaseLoginActivity.class.isAssignableFrom(getClass())) {
            if (logoutReceiver != null) {
                try {
                    // Unregistering a receiver that is not registered throws
                    // IllegalArgumentException, which is caught and logged here.
                    unregisterReceiver(logoutReceiver);
                } catch (IllegalArgumentException ex) {
                    LOGGER.debug(getClass()+":onPause(): tried to unregister an unregistered BroadcastReceiver");
                    ex.printStackTrace();
                }
            }
        }
    }

    /** Called when the activity is no longer visible to the user. */
    @Override
    public void onStop() {
        super.onStop();
        LOGGER.debug(getClass()+":onStop()");
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LOGGER.debug(getClass()+":onDestroy()");
    }

    /**
     * Called when a new intent arrives carrying a RESULT_OK activity result.
     */
    public void onReload(){
        LOGGER.debug(getClass()+":onReload()");
    }

    /**
     * Methods for returning data from sub activities to the calling activities.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        LOGGER.debug(getClass()+":onActivityResult()"+" requestCode:"+requestCode+" resultCode:"+resultCode);
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);

        int result = getActivityResult(intent);
        String className = getCallingActivityClassName(intent);

        LOGGER.debug(getClass()+":onNewIntent() Activity:"+className+" Result:"+result);

        // When the intent carries no result extra, getActivityResult defaults to RESULT_OK, so
        // onReload still runs.
        if( result == RESULT_OK ){
            onReload();
        }
    }

    /** Called when the user presses back. */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LOGGER.debug(getClass()+":onBackPressed()");
    }

    /***
     * Retrieve and assume that the result code is in the ACTIVITY_RESULT_KEY field.
     * @return result code
     */
    protected int getActivityResult(){
        // Missing extra defaults to RESULT_OK.
        return getIntent().getIntExtra(ACTIVITY_RESULT_KEY,RESULT_OK);
    }
    /***
     * Store the result code in the ACTIVITY_RESULT_KEY field of the current intent.
     * @param result code to set. Use a constant from RESULT class.
     */
    protected void setActivityResult(int result){
        getIntent().putExtra(ACTIVITY_RESULT_KEY,result);
    }
    /***
     * Static method to retrieve an activity result from an intent
     * @param data the intent we would like to get the activity result from
     * @return result code, RESULT_OK if there is no field data
     */
    protected static int getActivityResult(Intent data){
        return data.getIntExtra(ACTIVITY_RESULT_KEY,RESULT_OK);
    }
    /**
     * Static method to set the activity result on an intent
     * @param data the intent we would like to set
     * @param result a constant from RESULT class
     */
    protected static void setActivityResult(Intent data, int result){
        data.putExtra(ACTIVITY_RESULT_KEY,result);
    }
    /***
     * Retrieve the calling activities class name.
     * @return the active activities name. The current classname if there is no field data
     */
    protected String getCallingActivityClassName(){
        String name=getIntent().getStringExtra(CALLING_ACTIVITY_KEY);
        if( name == null ){
            name = this.getClass().getName();
        }
        return name;
    }
    /***
     * Set the calling activity class name in the current intent;
     */
    protected void setCallingActivityClassName(){
        getIntent().putExtra(CALLING_ACTIVITY_KEY, this.getClass().getName());
    }
    /***
     * Retrieve and assume that the calling activity class name is in the CALLING_ACTIVITY_KEY field.
     * @param data the intent we would like to get the calling activity class name from.
     */
    protected static String getCallingActivityClassName(Intent data) {
        // Unlike the instance version, this returns null when the extra is absent.
        return data.getStringExtra(CALLING_ACTIVITY_KEY);
    }
    /***
     * Store the calling activity class name in the CALLING_ACTIVITY_KEY field.
     * @param data the intent we would like to set the calling activity class name on
     * @param activityName the name of the calling activity
     */
    protected static void setCallingActivityClassName(Intent data, String activityName) {
        data.putExtra(CALLING_ACTIVITY_KEY,activityName);
    }

    /**
     * Toast - Note the use of the toast length short vs long.
     * This is set to length_long at the moment.
     * @param msg the msg to display
     */
    public void notifyUser(String msg) {
        try {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Show a progress dialogue overlay and add the {@link ProgressDialog#setMessage(CharSequence)}
     * message to it.
     * @param msg the msg to display
     */
    public void showProgress(String msg) {
        try {
            // Any existing dialog is dismissed first, so activeDialog only ever tracks one dialog.
            hideActiveDialog();
            activeDialog = new ProgressDialog(this);
            ((ProgressDialog)activeDialog).setMessage(msg);
            activeDialog.setCancelable(false); // Initially, user cannot cancel progress.
            activeDialog.show();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Hide the dialog which is currently in display. */
    public void hideActiveDialog() {
        try {
            if (activeDialog != null) {
                activeDialog.dismiss();
                activeDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Show a notification to the user. */
    public void showNotification(String msg) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(getApplicationContext())
            .setSmallIcon(R.drawable.icon)
            .setContentTitle(getResources().getString(R.string.app_name))
            .setContentText(msg)
            .setAutoCancel(true);

        NotificationManager nc = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        nc.notify(NOTIFICATION_ID, b.build());
    }

    /** Hide the active notification. */
    public void hideNotification() {
        NotificationManager nc = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        nc.cancel(NOTIFICATION_ID);
    }

    /**
     * Perform logout from any activity we do not have a logout dialogue on,
     * then go to the login activity.
     */
    protected void logout() {
        try {
            // Each cleanup stage has its own try block so that a failure in one does not skip the
            // stages after it.
            if (((GlobalData) getApplicationContext()).getActiveCall() != null) {
                ((GlobalData) getApplicationContext()).getActiveCall().disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((GlobalData) getApplicationContext()).setActiveCall(null);
            ((GlobalData) getApplicationContext()).setVoipSubject(null);
            ((GlobalData) getApplicationContext()).setAccessToken(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LOGGER.error("BaseActivity logout() called");
            EventInfo info = ((GlobalData) getApplicationContext()).getEventInfo(LocationProcessor.getLastKnownGpsLocation(getApplicationContext()), new BatteryPerformance(this));

            LanromexRestClient.getClient().logout(info);
            ((GlobalData) getApplicationContext()).clearPreferences();
            ((GlobalData) getApplicationContext()).clearPetition();

            try {
                // clean up rxjava
                BasePetitionActivity.notificationsObservable.dispose();
                BasePetitionActivity.notificationsObservable = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // clear the cookie cache
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();

        } catch (Exception e) {
            String msg = getResources().getString(R.string.unable_to_start_rps);
            LOGGER.error(msg + " error: " + e.getMessage());
            notifyUser(msg);
        } finally {
            // regardless of any unforeseen errors, ensure, start the new activity
            Intent intent = new Intent(this, ClassRetriever.getLoginActivity(getApplicationContext())).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Log the message, notify the user,
     * dump the error message to LogCat,
     * and then log out the user.
     */
    public void logoutWithError(String errorMessage, Exception e){
        e.printStackTrace();
        LOGGER.error("logoutWithError called:" +errorMessage);

        notifyUser(errorMessage);
        sendMintException(errorMessage,e);
        logout();
    }

    /**
     * Stack Trace is dispatched to Splunk mint
     * @param errorMessage the error message we would like to stuff into the Mint exception report
     * @param e the exception we would like to send back to splunk mint
     */
    private void sendMintException(String errorMessage, Exception e) {
        Mint.logException("Error Message",errorMessage,e);
    }

    /** Show a logout dialog. */
    public void showLogoutDialog() {
        hideActiveDialog();

        // Show the logout view.
        activeDialog = ConfirmCancelDialogBuilder.createLogoutConfirmDialog(this, new ConfirmCancelDialogBuilder.ViewListener() {
            @Override
            public void onConfirm(Object viewData) {
                logout();
            }

            @Override
            public void onCancel() {
            }
        });
        activeDialog.show();
    }

    public void showResendDialog() {
        hideActiveDialog();

        int unsentCount = RPSUnsentNotificationProcessor.getInstance(getApplicationContext()).getLastKnownUnsentStatic();

        // A negative count means the unsent status could not be read, and the message then says it
        // is unavailable instead of showing a number.
        String resendMessage = unsentCount >= 0  ?  "Unsent Surveys: "+String.valueOf(unsentCount):"" + "Unsent Surveys Unavailable.  Please verify RPS version.";

        boolean networkAvailable = DeviceStateUtils.isNetworkAvailable(this);

        resendMessage +=  "\nNetwork Availability: "+String.valueOf(networkAvailable);

        // The network type is added only when a network is available.
        if( networkAvailable  ) {
            resendMessage +=  "\nNetwork Type: " + DeviceStateUtils.getNetworkType(this);
        }

        resendMessage += "\nWifi Availability: " + String.valueOf(DeviceStateUtils.isWifiNetworkAvailable(this));
        resendMessage += "\nMobile Availability: " + String.valueOf(DeviceStateUtils.isMobileNetworkAvailable(this));
        resendMessage += "\nPlease select Sync to attempt to resend survey data";

        // Show the unsent survey view.
        activeDialog = ConfirmCancelDialogBuilder.createUnsentSurveyDialog(this,resendMessage, new ConfirmCancelDialogBuilder.ViewListener() {
            @Override
            public void onConfirm(Object viewData) {
                RPSUnsentNotificationProcessor.getInstance(getApplicationContext()).forceRunRPS();
                // The dialog is reopened after a forced send so the counts and network state shown
                // are fresh.
                showResendDialog();
            }

            @Override
            public void onCancel() {
            }
        });
        activeDialog.show();
    }

    /** Show a logout dialog with a timeout. */
    public void showLogoutDialogWithTimeout() {
        hideActiveDialog();

        // show the notification
        showNotification(getString(R.string.YOU_WILL_BE_LOGGED_OFF_IN_30_SECONDS_MESSAGE));

        // create the timer
        final Timer timer = new Timer();
        // Unless the timer is cancelled first, logout runs once LOGOUT_TIMEOUT has elapsed.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                hideNotification();
                hideActiveDialog();
                timer.cancel();
                logout();
            }
        }, LOGOUT_TIMEOUT);

        // show the dialog with a listener to cancel the logout timeout
        activeDialog = ConfirmCancelDialogBuilder.createLogoutCancelDialog(this, new ConfirmCancelDialogBuilder.ViewListener() {
            @Override
            public void onConfirm(Object viewData) {
                // Confirming stops the timer and prevents the logout; cancelling leaves the timer
                // running, so logout still happens.
                timer.cancel();
            }

            @Override
            public void onCancel() {
            }
        });
        activeDialog.show();
    }

    /**
     * A thought out util method that creates an intent to start the specified activity.
     * @param dest the class of the destination activity.
     * @param args the arguments to add to the intent.
     */
    public void startActivity(Class dest, Pair<String,Parcelable>...args ){
        // Passes RESULT_OK as the result code, so the destination's onNewIntent will call
        // onReload.
        startActivity(dest, RESULT_OK, args);
    }

    /**
     * A thought out util method that creates an intent to start the specified activity.
     * @param dest the class of the destination activity
     * @param resultCode the result code stored in the intent under ACTIVITY_RESULT_KEY
     * @param args the arguments to add to the intent.
     */
    public void startActivity(Class dest, int resultCode, Pair<String,Parcelable>...args ){
        LOGGER.debug("From: "+getClass()+" starting activity: "+dest);
        Intent data = new Intent(this, dest);
        setActivityResult(data,resultCode);
        setCallingActivityClassName(data,this.getClass().getName());
        // The varargs array can be null when the caller passes null explicitly.
        if (args != null ) {
            for (Pair<String, Parcelable> arg : args) {
                data.putExtra(arg.first, arg.second);
            }
        }
        // for login activities, clear the activities above an existing login activity
        if (BaseLoginActivity.class.isAssignableFrom(dest)) {
            // An existing login activity is brought to the front and the activities above it are
            // cleared, instead of a second login activity being stacked on top.
            data.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        startActivity(data);
    }
}
