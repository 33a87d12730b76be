/*
 * Emails log files and a diagnostic report in the background through Emailer, using the API
 * interface given at construction. doInBackground creates the temp directory and builds the paths
 * of the app log, the request-service log and a tracker.log under GlobalData.TMP_DIRECTORY. It
 * then assembles a body with server, user, script, device, location and power-save details. The
 * subject names the crashed script, the device identifier and the time. After a crash the
 * request-service log is left out. The listener is told when the task starts and receives the send
 * result text.
 */
package com.lanromex.petition.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.lanromex.glibs.utils.DeviceInfoUtils;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.api.LanromexApiInterface;
import com.lanromex.petition.models.EventInfo;
import com.lanromex.petition.utils.BatteryPerformance;
import com.lanromex.petition.utils.Emailer;
import com.lanromex.petition.utils.LocationProcessor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LogEmailTask extends AsyncTask<Context, Void, String> {

    public interface LogEmailTaskListener {
        void onPreExecute();

        void onPostExecute(String message);
    }

    private LogEmailTaskListener listener;
    private LanromexApiInterface localApiService;
    private boolean crashed;

    private static final String ARCHIVE_EXTENSION = ".gz";
    private static final String LOG_FILENAME = "/lanromex.log";
    private static final String RPS_LOG_FILENAME = "/request-service.log";
    /**
     * The temp directory, read from the GlobalData context in the constructor. The file-name
     * getters return null when it is null.
     */
    private String STORAGE_LOCATION;

    /**
     * This must be the GlobalData application object, because the constructor and both message
     * builders cast it.
     */
    private Context context;

    @Override
    protected String doInBackground(Context... context) {
        // The varargs context only decides whether the task runs. All other work uses the context
        // field set in the constructor.
        if (context == null || context.length == 0) {
            return "Cannot start task, context == null";
        } else {

            // Ensure tmp dir exists
            new File(STORAGE_LOCATION).mkdirs();

            List<File> filesToEmail = new ArrayList<>();

            String lanromexLogFileName = getLogFileName();

            int file_number_of_rps_log = 0;
            Calendar startTimeCal = Calendar.getInstance();
            startTimeCal.setTime(new Date());
            file_number_of_rps_log = startTimeCal.get(Calendar.MONTH);

            // replace removes every occurrence of .gruapp anywhere in the path, not only at the
            // end.
            String request_serviceLogFileName = this.getRPSLogFileName().replace(".gruapp", "");
            File tracker = new File(GlobalData.TMP_DIRECTORY + File.separator + "tracker.log");
            String msgBdy = constructMessageBodyWithUsefulInfo();
            String response;

            // A crash report sends two attachments. Otherwise the request-service log is added as
            // a third.
            if(this.crashed){
                response = sendEmailWithAttachments(msgBdy, lanromexLogFileName, tracker.getPath());
            }else{
                response = sendEmailWithAttachments(msgBdy, lanromexLogFileName, tracker.getPath(),
                        request_serviceLogFileName);
            }

            return response;
        }
    }

    /**
     * Each section has its own try block, so a failure drops only that section. The whole first
     * block is lost if any call in it throws, for example on a null eventInfo. The webview block
     * always appends a line: either the version or an error note.
     */
    private String constructMessageBodyWithUsefulInfo() {
        StringBuilder builder = new StringBuilder();
        try {
            // hh is the 12-hour clock and there is no AM/PM marker, so 9 a.m. and 9 p.m. format
            // the same.
            String timeStamp = new SimpleDateFormat("MM-dd-yyyy-hh-mm-ss").format(new Date());
            EventInfo eventInfo = ((GlobalData) context).getEventInfo(LocationProcessor.getLastKnownGpsLocation(context), new BatteryPerformance(context));
            String userName = ((GlobalData) context).getLoggedInUserName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // isPowerSaveMode needs API 21, so older releases get a fixed note instead.
            String powerSaveModeState = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? pm.isPowerSaveMode() ? "ON" : "OFF" : "Not applicable on pre-lollipop devices.";
            // Falls back to the crashed user's name when the logged-in name is null or empty.
            userName = userName == null || userName.isEmpty() ? ((GlobalData) context).getCrashedUserName() : userName;

            builder.append("Server : " + ((GlobalData) context).getBaseUrl() + "\nUsername : " + userName
                    + "\nScriptId : (" + ((GlobalData) context).getCrashedScriptId() + ")"
                    + "\nScriptName : " + ((GlobalData) context).getCrashedScriptName()
                    + "\nTimestamp : " + timeStamp
                    + "\neventInfo.getImei : " + eventInfo.getImei()
                    + "\nLocation : " + "Latitude = " + eventInfo.getLatitude() + "\tLongitude :" + eventInfo.getLongitude()
                    + "\nPower Save Mode : " + powerSaveModeState
                    + "\nNotes :" + ((GlobalData) context).getUserNotes());
        }catch (Exception e){}
        /* Begin logging verbose device info */
        try {
            builder.append("\n" + String.format("Android Version: %s", DeviceInfoUtils.getAndroidVersion()));
        }catch (Exception e){}
        try{
            builder.append("\n" + String.format("Android Release Version: %s", DeviceInfoUtils.getAndroidReleaseVersion()));
        }catch (Exception e){}
        try{
            builder.append("\n" + String.format("Device Type: %s", DeviceInfoUtils.getDeviceName()));
        }catch (Exception e){}
        try{
            builder.append("\n" + String.format("App Version: %s", "GruApp " + DeviceInfoUtils.getAppVersion(GlobalData.getContext())));
        }catch (Exception e){}
        try{
            builder.append("\n" + String.format("getImei glib: %s", DeviceInfoUtils.getImei(GlobalData.getContext())));
        }catch (Exception e){}
        try{
            builder.append("\n" + String.format("getImeiOrUniqueId petition util: %s", com.lanromex.petition.utils.DeviceInfoUtils.getImeiOrUniqueId(GlobalData.getContext())));
        }catch (Exception e){}
        try {
            // Looks up the installed system WebView package. If the package is missing, the body
            // records NameNotFoundException.
            PackageInfo info = ((GlobalData) context).getPackageManager().getPackageInfo("com.google.android.webview", 0);
            builder.append("\n" + String.format("webview version: %s:%s", "Version: " + info.versionName, " Build: " + info.versionCode));
        }catch(PackageManager.NameNotFoundException e){
            builder.append("\n" + "webview NameNotFoundException");
        }catch(Exception e){
            builder.append("\n" + "webview version error");
        }
        /* End logging verbose device info */

        String msg = builder.toString();
        if (msg.isEmpty()) {
            msg = "Attaching logs - user didn't enter any notes";
        }
        return msg;
    }

    /**
     * Unlike the body, this has no try block, so an exception here propagates out of
     * sendEmailWithAttachments and out of the task.
     */
    private String constructMessageSubjectWithUsefulInfo() {
        String emailTitle;
        // Get current location and battery state.
        EventInfo eventInfo = ((GlobalData) context).getEventInfo(LocationProcessor.getLastKnownGpsLocation(context), new BatteryPerformance(context));
        String timeStamp = new SimpleDateFormat("MM-dd-yyyy-hh-mm-ss").format(new Date());

        emailTitle = "Log files emailer" + " " + ((GlobalData) context).getCrashedScriptName();
        emailTitle += "(" + ((GlobalData) context).getCrashedScriptId() + ")";
        emailTitle += " " + eventInfo.getImei();
        emailTitle += " " + timeStamp;

        return emailTitle;
    }

    /**
     * The path is plain concatenation, tmp dir plus /lanromex.log, because the constants carry the
     * leading slash.
     */
    public String getLogFileName() {

        if (STORAGE_LOCATION == null) return null;

        return STORAGE_LOCATION + LOG_FILENAME;
    }

    public String getRPSLogFileName() {

        if (STORAGE_LOCATION == null) return null;

        return STORAGE_LOCATION + RPS_LOG_FILENAME;
    }

    /**
     * Only appends .gz to the name; no compression happens here.
     */
    public String getCompressedFileName(String logFileName) {
        return logFileName + ARCHIVE_EXTENSION;
    }

    /**
     * context is cast to GlobalData right away to read the temp directory, so any other Context
     * fails here.
     */
    public LogEmailTask(LogEmailTaskListener listener, Context context, LanromexApiInterface localApiService, boolean wasCrash) {
        super();
        this.listener = listener;
        this.context = context;
        this.localApiService = localApiService;
        this.STORAGE_LOCATION = ((GlobalData) context).getTMPDirectory();
        this.crashed = wasCrash;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onPreExecute();
    }

    /**
     * Copies the paths into a list in the order given. The subject is built at send time, and the
     * Emailer result is mapped to a fixed success or failure text.
     */
    private String sendEmailWithAttachments(String messageBody, String... filesToSend) {
        Log.d("LogEmailTask", "About to send logs to tech support");
        ArrayList<String> fnames = new ArrayList<>();
        for (String s : filesToSend) {
            fnames.add(s);
        }
        Emailer e = new Emailer();

        boolean success = e.sendEmailWithAttachments(context, localApiService, constructMessageSubjectWithUsefulInfo(), messageBody, fnames);
        return success ? "Email has been sent" : "An error occurred during sending email";
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);
        listener.onPostExecute(message);
    }
}
