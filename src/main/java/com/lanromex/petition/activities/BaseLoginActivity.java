/*
 * Checks the typed credentials by loading the petition in a background task, which also loads the
 * walklist or location list, the report list and an OAuth token before anything is shown. On
 * success the UI-thread half sets the petition and stores the session and script settings in
 * preferences that other screens read. It then queues the login event, starts the midnight prompt,
 * location and unsent-notification services and the update check, and opens either the one-page
 * subject screen or the first screen. The update listener callbacks form a chain: a found update
 * is downloaded, and the downloaded file goes to the package installer through a FileProvider URI.
 * onCreate also records a process-destroyed time when a username is stored but the REST client has
 * none.
 */
package com.lanromex.petition.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.lanromex.glibs.api.LanromexApiService;
import com.lanromex.glibs.models.OAuthResponse;
import com.lanromex.glibs.preferences.BooleanPreference;
import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AddressValidation;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.qualifiers.AutoCityStateFill;
import com.lanromex.glibs.qualifiers.DeviceNameSupportApp;
import com.lanromex.glibs.qualifiers.DiscoveredProcessDestroyedTime;
import com.lanromex.glibs.qualifiers.LoginTime;
import com.lanromex.glibs.qualifiers.OAuthTokenPreference;
import com.lanromex.glibs.qualifiers.OnePreference;
import com.lanromex.glibs.qualifiers.PasswordPreference;
import com.lanromex.glibs.qualifiers.ProtectPassword;
import com.lanromex.glibs.qualifiers.ScriptId;
import com.lanromex.glibs.qualifiers.ScriptName;
import com.lanromex.glibs.qualifiers.SubjectInfoPortrait;
import com.lanromex.glibs.qualifiers.SubjectInfoQuestionHtmlPreference;
import com.lanromex.glibs.qualifiers.SubjectInfoTitleHtmlPreference;
import com.lanromex.glibs.qualifiers.ThankYouMessagePreference;
import com.lanromex.glibs.qualifiers.UsernamePreference;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.db.helper.WalklistDataSource;
import com.lanromex.petition.models.LocationList;
import com.lanromex.petition.models.Petition;
import com.lanromex.petition.models.Response;
import com.lanromex.petition.models.ResponseError;
import com.lanromex.petition.models.Walklist;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.services.LocationService;
import com.lanromex.petition.services.MidnightPromptService;
import com.lanromex.petition.services.RPSUnsentNotificationService;
import com.lanromex.petition.updater.ApkUpdateListener;
import com.lanromex.petition.updater.AutoApkUpdater;
import com.lanromex.petition.utils.BatteryPerformance;
import com.lanromex.petition.utils.DeviceInfoUtils;
import com.lanromex.petition.utils.JsonParser;
import com.lanromex.petition.utils.LocationProcessor;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.utils.Strings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Inject;

import org.apache.log4j.Logger;

/**
 * Login screen: checks the credentials by loading the petition, stores the session preferences,
 * queues the login event, starts the background services and the update check and opens the
 * first screen. A newer release found by the update check is downloaded and handed to the installer.
 */
public class BaseLoginActivity extends BasePetitionActivity implements ApkUpdateListener {
    private static final Logger LOGGER = Logger.getLogger(BaseLoginActivity.class.getName());

    /**
     * Set in storePreferences to the header value that LanromexRestClient builds from the username
     * and password.
     */
    @AuthenticationHeaderPreference
    @Inject
    StringPreference authenticationHeaderPreference;
    /**
     * Stores the token type and access token joined by a space; if the OAuth request fails it
     * keeps its earlier value.
     */
    @OAuthTokenPreference
    @Inject
    StringPreference oAuthTokenPreference;
    @AutoCityStateFill
    @Inject
    BooleanPreference autoCityStateFill;
    @AddressValidation
    @Inject
    BooleanPreference addressValidation;
    @Inject
    LanromexApiService lanromexApiService;
    @PasswordPreference
    @Inject
    StringPreference passPref;
    @UsernamePreference
    @Inject
    StringPreference userPref;
    /**
     * Local time of the last successful login, in the yyyy-MM-dd HH:mm:ss form that now()
     * produces.
     */
    @LoginTime
    @Inject
    StringPreference loginTime;
    /**
     * Time, in the same form as loginTime, at which onCreate found stored credentials but no
     * logged-in client.
     */
    @DiscoveredProcessDestroyedTime
    @Inject
    StringPreference dpt;
    /**
     * The loaded petition's id and name, written only after a successful login.
     */
    @ScriptId
    @Inject
    IntPreference scriptId;
    @ScriptName
    @Inject
    StringPreference scriptName;
    @DeviceNameSupportApp
    @Inject
    StringPreference deviceNameSupportApp;
    /**
     * These script settings are copied from the petition's JSON at each login. The text ones hold
     * "" rather than null when the script lacks the property.
     */
    @SubjectInfoPortrait
    @Inject
    BooleanPreference subjectInfoPortraitPreference;
    @SubjectInfoTitleHtmlPreference
    @Inject
    StringPreference subjectInfoTitleHtmlPreference;
    @SubjectInfoQuestionHtmlPreference
    @Inject
    StringPreference subjectInfoQuestionHtmlPreference;
    /**
     * Holds the script's OnePage flag; onPostExecute reads it right after storing it to pick
     * between the one-page subject screen and the first screen.
     */
    @OnePreference
    @Inject
    BooleanPreference onePreference;
    @ThankYouMessagePreference
    @Inject
    StringPreference thankPreference;
    @ProtectPassword
    @Inject
    StringPreference protectPassword;

    private EditText usernameEdit;
    private EditText passwordEdit;
    /**
     * Kept because onUpdateCheckCompleted must call downloadUpdate on the same updater that ran
     * the check; it stays null until a login succeeds.
     */
    private AutoApkUpdater apkUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((GlobalData) getApplication()).getApplicationComponent().inject(this);
        setContentView(R.layout.login);

        // Stored credentials without a logged-in client mean the process died during a session.
        if (Strings.isNotEmpty(userPref.get()) && Strings.isEmpty(LanromexRestClient.getClient().getUsername())) {
            dpt.set(now());
        }

        // The username is prefilled from the last successful login, but the password is not.
        usernameEdit = (EditText) findViewById(R.id.username);
        passwordEdit = (EditText) findViewById(R.id.password);
        usernameEdit.setText(userPref.get());
        ((Button) findViewById(R.id.btnLogin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogin();
            }
        });
    }

    /** Back on the login screen after a logout: the password must be typed again. */
    @Override
    public void onReload() {
        super.onReload();
        passwordEdit.setText("");
    }

    /**
     * The username is trimmed, but the password is taken exactly as typed, so spaces in it count.
     * If either is empty, nothing is sent. The progress dialog shown here is hidden in
     * onPostExecute on both the success and the error path.
     */
    protected void onLogin() {
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (Strings.isEmpty(username) || Strings.isEmpty(password)) {
            notifyUser("Please enter your username and password");
            return;
        }
        showProgress(getString(R.string.logging_in));
        new LoginTask(username, password).execute();
    }

    /**
     * A new formatter on each call gives local time as yyyy-MM-dd HH:mm:ss.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Loads, off the UI thread, everything the first screen needs: the petition (which checks the
     * credentials), the walklist or location list, the report list and the OAuth token.
     */
    private class LoginTask extends AsyncTask<Void, Void, Response> {
        private final String username;
        private final String password;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes such writes visible
         * on the UI thread.
         */
        private Petition petition;
        private LocationList locationList;

        LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected Response doInBackground(Void... params) {
            // The login information and IMEI header are set before any request, because every sync
            // load below goes through this client.
            LanromexRestClient client = LanromexRestClient.getClient(getApplicationContext());
            client.setLoginInformation(username, password);
            client.setImeiHeader(BaseLoginActivity.this);

            // Each sync load returns a pair whose non-null second is the error. Returning it ends
            // the task, so onPostExecute shows the error and stores nothing.
            Pair<Petition, Response> petitionResponse = client.syncLoadPetition();
            if (petitionResponse.second != null) {
                return petitionResponse.second;
            }
            petition = petitionResponse.first;
            // the walklist's statuses are read through the petition's knock statuses
            petition.populateIdKnockstatusMap();

            // The local walklist table is cleared before the new subjects go in. A response
            // without a walklist leaves the table empty, and the sync time is still updated.
            if (petition.isWalklist()) {
                Pair<Walklist, Response> walklistResponse = client.syncLoadWalklist();
                if (walklistResponse.second != null) {
                    return walklistResponse.second;
                }
                WalklistDataSource dataSource = new WalklistDataSource(BaseLoginActivity.this);
                dataSource.clearWalklist();
                if (walklistResponse.first != null) {
                    dataSource.insertWalklist(walklistResponse.first.getSubjects(), null);
                }
                getGlobalData().setLastWalklistSyncTime(new Date());
            }
            // A petition can be both a walklist and a location list, so both loads may run.
            if (petition.isLocationList()) {
                Pair<LocationList, Response> locationResponse = client.syncLoadLocationList();
                if (locationResponse.second != null) {
                    return locationResponse.second;
                }
                locationList = locationResponse.first;
            }

            getGlobalData().loadReportList();
            // An OAuth failure is only logged: the login still succeeds without a fresh token.
            try {
                OAuthResponse oAuth = lanromexApiService.getOAuth("password", username, password,
                        getString(R.string.oauth_client_id), getString(R.string.oauth_client_secret)).blockingFirst();
                oAuthTokenPreference.set(oAuth.getTokenType() + " " + oAuth.getAccessToken());
            } catch (Exception e) {
                LOGGER.error("Unable to get the OAuth token", e);
            }
            // Null tells onPostExecute that every load succeeded.
            return null;
        }

        @Override
        protected void onPostExecute(Response error) {
            hideActiveDialog();
            if (error != null) {
                // With no listed errors the text is empty, and "Login failed" is shown instead.
                String message = getErrorMessage(error);
                notifyUser(message.isEmpty() ? "Login failed" : message);
                return;
            }
            // The petition and location list are set before storePreferences and the services,
            // which run after them.
            setPetition(petition);
            if (locationList != null) {
                setLocationlist(locationList);
            }
            storePreferences(username, password, petition);

            // A failure to queue the login event is reported, but the services and the first
            // screen still start.
            try {
                LanromexRestClient.getClient().login(username, password,
                        getGlobalData().getEventInfo(LocationProcessor.getLastKnownGpsLocation(getApplicationContext()),
                                new BatteryPerformance(BaseLoginActivity.this)));
            } catch (Exception e) {
                LOGGER.error("Unable to queue the login event", e);
                notifyUser(getString(R.string.unable_to_start_rps));
            }

            MidnightPromptService.startManager(getApplicationContext());
            startService(new Intent(getApplicationContext(), LocationService.class));
            startService(new Intent(getApplicationContext(), RPSUnsentNotificationService.class));
            // A new updater per login, with this activity as listener, checks for the GRUAPP
            // release; the outcome arrives in the callbacks below.
            apkUpdater = new AutoApkUpdater(getApplicationContext(), BaseLoginActivity.this);
            apkUpdater.checkUpdate(AutoApkUpdater.GRUAPP);
            try {
                // Failing to cache the queue card media is only logged and does not block the
                // first screen.
                cacheHtmlElements();
            } catch (Exception e) {
                LOGGER.error("Unable to cache the queue card media", e);
            }

            if (onePreference.get()) {
                startActivity(new Intent(BaseLoginActivity.this, BaseOneSubjectInfoActivity.class));
            } else {
                startFirstActivity();
            }
        }
    }

    @Override
    public void onUpdateCheckCompleted(boolean hasUpdate, String version, String updateUrl, String updateType) {
        // Nothing is downloaded when the check finds no update.
        if (hasUpdate) {
            apkUpdater.downloadUpdate(updateType);
        }
    }

    @Override
    public void onDownloadComplete(String fileName, String updateType) {
        // The authority must match the FileProvider the app declares, and the read grant lets the
        // installer open the content URI.
        Uri apk = FileProvider.getUriForFile(this, "com.lanromex.gruapp.fileprovider", new File(fileName));
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(apk, AutoApkUpdater.ANDROID_PACKAGE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    @Override
    public void onDownloadProgress(int progress) {
        LOGGER.debug("Update download: " + progress + "%");
    }

    @Override
    public void onUpdateCheckFailed(String title, String error, String updateType) {
        LOGGER.error(title + updateType + ": " + error);
    }

    @Override
    public void onDownloadFailed(String title, String error, String updateType) {
        LOGGER.error(title + updateType + ": " + error);
    }

    /** The session and the script's settings, read back by the other screens. */
    private void storePreferences(String username, String password, Petition petition) {
        // Called only after every load has succeeded, so a failed login leaves the previous
        // session's values in place.
        userPref.set(username);
        passPref.set(password);
        scriptId.set(petition.getId());
        scriptName.set(petition.getName());
        loginTime.set(now());
        authenticationHeaderPreference.set(LanromexRestClient.createAuthenticationHeader(username, password).getValue());
        deviceNameSupportApp.set(DeviceInfoUtils.getDeviceName());

        autoCityStateFill.set(PetitionUtils.getBooleanScriptProperty("AutoCityStateFill", petition.getPetitionJSON()));
        addressValidation.set(PetitionUtils.getBooleanScriptProperty("AddressValidation", petition.getPetitionJSON()));
        subjectInfoPortraitPreference.set(PetitionUtils.getBooleanScriptProperty("SubjectInfoPortrait", petition.getPetitionJSON()));
        subjectInfoTitleHtmlPreference.set(scriptText("SubjectInfoTitleHtml", petition));
        subjectInfoQuestionHtmlPreference.set(scriptText("SubjectInfoQuestionHtml", petition));
        onePreference.set(PetitionUtils.getBooleanScriptProperty("OnePage", petition.getPetitionJSON()));
        thankPreference.set(scriptText("ThankYouMessage", petition));
        protectPassword.set(scriptText("ProtectPassword", petition));
    }

    /**
     * Turns a missing string property into "", so these text preferences never receive null.
     */
    private static String scriptText(String name, Petition petition) {
        String value = PetitionUtils.getStringScriptProperty(name, petition.getPetitionJSON());
        return value == null ? "" : value;
    }

    /**
     * The messages of the errors; an error whose message is itself an error body
     * ({"errors": [...]}) shows that body's messages.
     */
    private static String getErrorMessage(Response error) {
        // Joins the errors' messages with newlines between them. A message that starts with "{"
        // after trimming is parsed as a Response and replaced by its own messages, recursively; if
        // parsing fails the raw text is kept. Example: errors "Bad user" and an error body listing
        // "Locked" give "Bad user\nLocked". A response with no error list gives "".
        StringBuilder message = new StringBuilder();
        if (error.getResponseErrors() != null) {
            for (ResponseError responseError : error.getResponseErrors()) {
                String text = responseError.getMessage();
                if (text != null && text.trim().startsWith("{")) {
                    try {
                        text = getErrorMessage(JsonParser.getParser().toResponse(text));
                    } catch (Exception e) {
                        LOGGER.debug("Error message is not an error body: " + text);
                    }
                }
                message.append(message.length() > 0 ? "\n" : "").append(text);
            }
        }
        return message.toString();
    }
}
