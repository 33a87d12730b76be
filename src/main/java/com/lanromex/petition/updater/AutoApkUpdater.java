/*
 * Checks a server for a newer build of this app or of the "com.lanromex" package, downloads the
 * APK into internal storage and reports each stage to an ApkUpdateListener. Construction stores
 * the context, builds a Retrofit client shared by all instances, deletes any APK whose name an
 * earlier download recorded in preferences, and checks that the manifest requests the network
 * permissions. checkUpdate and downloadUpdate build the same version query. checkUpdate only
 * reports the answer; downloadUpdate follows it with a second request for the file, which an
 * AsyncTask streams to disk while publishing percent progress. The file name is stored in
 * preferences only after a successful write, so the next construction can remove it.
 */
package com.lanromex.petition.updater;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lanromex.petition.R;
import com.lanromex.petition.utils.DeviceInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import org.apache.log4j.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AutoApkUpdater {
    public static final String TAG = AutoApkUpdater.class.getName();
    private static final Logger LOGGER = Logger.getLogger(AutoApkUpdater.class.getName());
    /**
     * Update type for this app's own package; createApiUpdateCall gives up when this type's
     * package cannot be found.
     */
    public static final String GRUAPP = "Lanromex Unwired";
    /**
     * Update type that queries the "com.lanromex" package with an "RPS" version type; if that
     * package is missing, the query starts from "0.0.0".
     */
    public static final String RPS = "Request Performer Service";
    public static final String ANDROID_PACKAGE = "application/vnd.android.package-archive";

    /**
     * Joined with newlines only to build the constructor's error message; haveInternetPermissions
     * builds its own set of the same three permissions.
     */
    private static final String REQUIRED_PERMISSIONS = android.Manifest.permission.INTERNET + "\n" +
            android.Manifest.permission.ACCESS_WIFI_STATE + "\n" +
            android.Manifest.permission.ACCESS_NETWORK_STATE;

    /**
     * Preference key holding the file name of the last APK downloaded for any type other than RPS.
     */
    private static final String UPDATE_FILE = "update_file";
    /**
     * Preference key holding the file name of the last APK downloaded for the RPS type.
     */
    private static final String RPS_UPDATE_FILE = "rps_update_file";

    private static final String UPDATE_ERROR_TITLE = "Update Check Error for ";
    private static final String UPDATE_ERROR_NO_SERVER = "Could not contact server.";
    private static final String UPDATE_ERROR_UNSUCCESSFUL_RESPONSE = "Server failed check for updates.";
    private static final String UPDATE_ERROR_VERSION_NAME = "Could not determine application version name.";

    private static final String DOWNLOAD_ERROR_TITLE = "Download Error for ";
    private static final String DOWNLOAD_ERROR_NO_RESPONSE = "Could not get a response from server.";
    private static final String DOWNLOAD_ERROR_UNSUCCESSFUL_RESPONSE = "Could not download file from server.";
    private static final String DOWNLOAD_ERROR_UNEXPECTED = "Unexpected error while downloading update.";

    private ApkUpdateListener updateListener;
    private SharedPreferences preferences;
    /**
     * Static, so every instance shares it. It is built once from the first context's base_url
     * resource and kept even when later instances pass a different context.
     */
    private static Retrofit retrofit;
    private static ApkUpdateService apkUpdateService;
    private Context context = null;

    /**
     * Throws Error rather than a checked exception when permissions are missing, and only after
     * initialize has already deleted old update files.
     */
    public AutoApkUpdater(Context context, ApkUpdateListener listener) {
        updateListener = listener;
        initialize(context);
        if (!haveInternetPermissions()) {
            throw new Error("The Apk Auto Updater class requires the following permissions which were" +
                    " not found.\n" + REQUIRED_PERMISSIONS);
        }
    }

    private void initialize(Context context) {
        this.context = context;
        retrofit = getRetrofit();
        // The preferences file is private and is named after the package and this class, e.g.
        // "com.example_com.lanromex.petition.updater.AutoApkUpdater".
        preferences = context.getSharedPreferences(context.getPackageName() + "_" + TAG, Context.MODE_PRIVATE);
        // remove apks left over from previous updates
        deleteOldUpdate(UPDATE_FILE);
        deleteOldUpdate(RPS_UPDATE_FILE);
    }

    /**
     * An empty default means no file was recorded. The key is removed only when the delete
     * succeeds, so a file that could not be deleted is tried again at the next construction.
     */
    private void deleteOldUpdate(String file) {
        String fileName = preferences.getString(file, "");
        if (fileName.length() > 0) {
            File existingFile;
            String filePath;
            // from API 24 on, updates are stored in the "apks" folder of the internal files directory
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filePath = context.getFilesDir().getAbsolutePath() + File.separator + "apks" + File.separator + fileName;
            } else {
                filePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
            }
            existingFile = new File(filePath);
            if (existingFile.delete()) {
                preferences.edit().remove(file).commit();
                LogDebug("Deleting previous update apk file: " + fileName);
            }
        }
    }

    /**
     * Any type other than RPS is stored under UPDATE_FILE. Returns the absolute path that
     * writeResponseBodyToDisk wrote to, e.g. "<filesDir>/apks/app.apk" on API 24 and above or
     * "<filesDir>/app.apk" below it.
     */
    private String saveFileNameToDisk(String updateType, String saveApkAs) {
        String preferences_item = updateType.equals(AutoApkUpdater.RPS) ? RPS_UPDATE_FILE : UPDATE_FILE;
        preferences.edit().putString(preferences_item, saveApkAs).commit();
        return context.getFilesDir().getAbsolutePath() + File.separator
                + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? "apks" + File.separator : "") + saveApkAs;
    }

    private Retrofit getRetrofit() {
        if (retrofit == null) {
            // File.separator is "/" on Android and supplies the trailing slash that Retrofit
            // requires on a base URL.
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getResources().getString(R.string.base_url) + File.separator)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private ApkUpdateService getApkUpdateService() {
        if (apkUpdateService == null) {
            // Built from the shared Retrofit instance and cached statically alongside it.
            apkUpdateService = getRetrofit().create(ApkUpdateService.class);
        }
        return apkUpdateService;
    }

    /**
     * Returns null, after telling the listener, when the GRUAPP package cannot be found; both
     * callers return immediately on null. The server receives the device id, package name, version
     * type and installed version name.
     */
    private Call<ApkUpdateResponse> createApiUpdateCall(final String updateType) {
        String version_type = context.getResources().getString(R.string.versionType);
        String packageName = context.getPackageName();
        String versionName;

        // For RPS, "internal" becomes "RPS-internal", "internal-develop" becomes
        // "RPS-internal-develop" and any other value becomes "RPS". Other types send the resource
        // value unchanged.
        if (updateType.equals(AutoApkUpdater.RPS)) {
            packageName = "com.lanromex";
            if (version_type.equals("internal"))
                version_type = "RPS-internal";
            else if (version_type.equals("internal-develop"))
                version_type = "RPS-internal-develop";
            else
                version_type = "RPS";
        }

        // check the local version number -- string -- in order to compare with whats on the server
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Only the GRUAPP type treats a missing package as fatal. Any other type, including
            // names that match neither constant, reports "0.0.0" so the server offers its latest
            // build.
            if (updateType.equals(AutoApkUpdater.GRUAPP)) {
                LogError("Failed to check for updates because the application with package name "
                        + packageName + " could not be found.");
                updateListener.onUpdateCheckFailed(UPDATE_ERROR_TITLE,
                        UPDATE_ERROR_VERSION_NAME, updateType);
                return null; // if this can't be determined, the update can't continue
            } else {
                // the package is not installed, so start from 0.0.0 and move to the latest update
                versionName = "0.0.0";
            }
        }
        String deviceId = DeviceInfoUtils.getImeiOrUniqueId(context);

        return getApkUpdateService().getApkUpdateResponse(deviceId, packageName, version_type, versionName);
    }

    /**
     * Reports the server's answer without downloading anything. A non-2xx status and a transport
     * failure produce different failure messages.
     */
    public void checkUpdate(final String update_type) {
        Call<ApkUpdateResponse> apkCall = createApiUpdateCall(update_type);
        if (apkCall == null) {
            return;
        }
        apkCall.enqueue(new Callback<ApkUpdateResponse>() {
            @Override
            public void onResponse(Call<ApkUpdateResponse> call, Response<ApkUpdateResponse> response) {
                if (response.isSuccessful()) {
                    ApkUpdateResponse updateResponse = response.body();
                    // The type is passed back so that one listener can tell the two update types
                    // apart.
                    updateListener.onUpdateCheckCompleted(updateResponse.getHasUpdate(),
                            updateResponse.getUpdateVersionName(), updateResponse.getUpdateUrl(),
                            update_type);
                    LogDebug("Received response while checking for apk update.");
                    LogDebug("Has update was " + updateResponse.getHasUpdate());
                    LogDebug("Update version name is " + updateResponse.getUpdateVersionName());
                    LogDebug("Update url was " + updateResponse.getUpdateUrl());
                } else {
                    LogError("Problem with server response body while checking for apk update.");
                    updateListener.onUpdateCheckFailed(UPDATE_ERROR_TITLE,
                            UPDATE_ERROR_UNSUCCESSFUL_RESPONSE, update_type);
                }
            }

            @Override
            public void onFailure(Call<ApkUpdateResponse> call, Throwable t) {
                LogError("Api call to check-app-updates failed");
                LogError("Associated error was: " + t.getMessage());
                updateListener.onUpdateCheckFailed(UPDATE_ERROR_TITLE, UPDATE_ERROR_NO_SERVER, update_type);
            }
        });
    }

    /**
     * Repeats the version query and then downloads from the URL it returns. The hasUpdate flag is
     * only logged here and does not gate the download.
     */
    public void downloadUpdate(final String update_type) {
        Call<ApkUpdateResponse> apkCall = createApiUpdateCall(update_type);
        if (apkCall == null) {
            return;
        }
        apkCall.enqueue(new Callback<ApkUpdateResponse>() {
            @Override
            public void onResponse(Call<ApkUpdateResponse> call, Response<ApkUpdateResponse> response) {
                // A failed version query is reported through onUpdateCheckFailed, not
                // onDownloadFailed, so the listener sees the same failure it would see from
                // checkUpdate.
                if (!response.isSuccessful()) {
                    LogError("Problem with server response body while checking for apk update.");
                    updateListener.onUpdateCheckFailed(UPDATE_ERROR_TITLE,
                            UPDATE_ERROR_UNSUCCESSFUL_RESPONSE, update_type);
                    return;
                }
                ApkUpdateResponse updateResponse = response.body();
                final String url = updateResponse.getUpdateUrl();
                // The download URL from the server is passed straight to the service, so it may be
                // absolute or relative to the base URL.
                Call<ResponseBody> downloadCall = getApkUpdateService().downloadApk(url);

                LogDebug("Received response while checking for apk update.");
                LogDebug("Has update was " + updateResponse.getHasUpdate());
                LogDebug("Update version name is " + updateResponse.getUpdateVersionName());
                LogDebug("Update url was " + updateResponse.getUpdateUrl());
                LogDebug("Attempting to download updated apk");
                downloadCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            LogDebug("Server contacted, beginning download of updated apk.");
                            // Keeps the last path segment and cuts anything after the final
                            // ".apk", e.g. "/files/app-1.2.apk?t=9" gives "app-1.2.apk" and then
                            // "app-1.2.apk".
                            String saveApkAs = url.substring(url.lastIndexOf('/') + 1);
                            saveApkAs = saveApkAs.substring(0, saveApkAs.lastIndexOf(".apk") + 4); // add 4 to include ".apk" as the end char
                            LogDebug("Saving apk as " + saveApkAs);
                            // Only the open body is handed over; the bytes are read in
                            // doInBackground, on a worker thread.
                            new DownloadProgressTask(response.body(), saveApkAs, update_type).execute();
                        } else {
                            LogError("Problem with server response body while downloading apk. Url was: \n" + url);
                            updateListener.onDownloadFailed(DOWNLOAD_ERROR_TITLE, DOWNLOAD_ERROR_UNSUCCESSFUL_RESPONSE, update_type);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LogError("Error while making call to download apk from url: \n" + url);
                        LogError("Associated error was: " + t.getMessage());
                        updateListener.onDownloadFailed(DOWNLOAD_ERROR_TITLE, DOWNLOAD_ERROR_NO_RESPONSE, update_type);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApkUpdateResponse> call, Throwable t) {
                LogError("Api call to check-app-updates failed");
                LogError("Associated error was: " + t.getMessage());
                updateListener.onUpdateCheckFailed(UPDATE_ERROR_TITLE, UPDATE_ERROR_NO_SERVER, update_type);
            }
        });
    }

    // background task to download the file from the response
    private class DownloadProgressTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Streamed body from the download call; the task reads it once and writeResponseBodyToDisk
         * closes its stream.
         */
        private ResponseBody body;
        private String filename;
        private String updateType;

        public DownloadProgressTask(ResponseBody body, String filename, String updateType) {
            this.body = body;
            this.filename = filename;
            this.updateType = updateType;
        }

        /**
         * Runs on the UI thread; each publish carries a single percent value, so only progress[0]
         * is read.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            updateListener.onDownloadProgress(progress[0]);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return writeResponseBodyToDisk(body, filename, this);
        }

        /**
         * The file name is recorded for later deletion only on success, and the listener receives
         * the full path built by saveFileNameToDisk.
         */
        @Override
        protected void onPostExecute(Boolean downloadSuccessful) {
            if (downloadSuccessful.booleanValue()) {
                LogDebug("Updated apk was downloaded and written to disk.");
                updateListener.onDownloadComplete(saveFileNameToDisk(updateType, filename), updateType);
            } else {
                LogError("Error while downloading apk and writing to disk.");
                updateListener.onDownloadFailed(DOWNLOAD_ERROR_TITLE, DOWNLOAD_ERROR_UNEXPECTED, updateType);
            }
        }

        /**
         * Lets writeResponseBodyToDisk publish progress from the worker thread, since
         * publishProgress is protected in AsyncTask.
         */
        public void doProgress(int progress) {
            publishProgress(progress);
        }
    }

    /**
     * Returns true only if every byte was written, flushed and both streams closed. Any exception,
     * or a failing close in the finally block, returns false, and a return in finally overrides an
     * earlier true.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String filename, DownloadProgressTask asyncTask) {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buf = new byte[4096];
            int len;
            // contentLength is -1 when the server sends no length; the check below then skips
            // progress reports entirely.
            long totalBytes = body.contentLength();
            long percentTotal;
            int chunkTotal;
            is = body.byteStream();
            // The file goes under files/apks on API 24 and above and into the root of files below
            // it, matching the paths used for deletion and for the listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File apkDir = new File(context.getFilesDir(), "apks");
                apkDir.mkdirs();
                File apkFile = new File(apkDir, filename);
                os = new FileOutputStream(apkFile);
            } else {
                os = context.openFileOutput(filename, context.MODE_WORLD_READABLE);
            }
            percentTotal = 0;
            chunkTotal = 0;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
                percentTotal += len;
                chunkTotal += 1;
                // Reports after every 51 reads. With full 4096-byte reads of a 1,000,000-byte
                // file, the first report comes at 208,896 bytes: 100 * 208896 / 1000000 = 20
                // percent. The multiplication is done in long, so large files do not overflow
                // before the division.
                if ((totalBytes > 0) && (chunkTotal > 50)) {
                    asyncTask.doProgress((int) (100 * percentTotal / totalBytes));
                    Log.v(TAG, "file download: " + percentTotal + " of " + totalBytes);
                    // Resetting the counter spaces reports evenly instead of reporting on every
                    // read after the first 51.
                    chunkTotal = 0;
                }
            }
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    //  for debugging purposes
    private void LogError(String message) {
        // Each message goes to both the Android log and log4j.
        Log.e(TAG, message);
        LOGGER.error(message);
    }

    private void LogDebug(String message) {
        Log.d(TAG, message);
        LOGGER.debug(message);
    }

    /**
     * Removes each permission the manifest requests from a set of the three required ones;
     * whatever remains is missing. Duplicate or unrelated requested permissions have no effect.
     */
    private boolean haveInternetPermissions() {
        Set<String> internetPermissions = new HashSet<>();
        internetPermissions.add(android.Manifest.permission.INTERNET);
        internetPermissions.add(android.Manifest.permission.ACCESS_WIFI_STATE);
        internetPermissions.add(android.Manifest.permission.ACCESS_NETWORK_STATE);


        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        String[] requestedPermissions = packageInfo.requestedPermissions;

        // A manifest that requests no permissions at all gives a null array, which is treated as
        // all three missing.
        if (requestedPermissions == null) {
            Log.e(TAG, "INTERNET/WIFI access required, but no permissions are found in Manifest.xml");
            return false;
        }

        for (String p : requestedPermissions) {
            internetPermissions.remove(p);
        }
        if (internetPermissions.size() == 0) {
            return true;
        }

        // Logs each missing permission by name before the method returns false.
        for (String s : internetPermissions) {
            Log.e(TAG, "required permission missing: " + s);
        }
        Log.e(TAG, "INTERNET/WIFI access required, but no permissions are found in Manifest.xml");

        return false;
    }
}
