/*
 * Callbacks for an APK update flow: the result of asking the server for a newer version, and the
 * progress, completion or failure of the download.
 */
package com.lanromex.petition.updater;

public interface ApkUpdateListener {
    void onUpdateCheckCompleted(final boolean hasUpdate, final String updateUrl, final String version, final String message);
    void onUpdateCheckFailed(final String imei, final String currentVersion, final String message);
    void onDownloadComplete(final String fileName, final String message);
    void onDownloadProgress(int progress);
    void onDownloadFailed(String updateUrl, String targetFileName, String message);

}
