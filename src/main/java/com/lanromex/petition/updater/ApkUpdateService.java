/*
 * Retrofit interface for the update server. One call asks whether a newer APK exists for this
 * device, package and version, and the other downloads from a full URL.
 */
package com.lanromex.petition.updater;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApkUpdateService {

    /**
     * @param imei - unique id of device
     */

    @GET("utils/check-app-updates")
    Call<ApkUpdateResponse> getApkUpdateResponse(@Header("imei") String imei, @Query("packageName") String packageName, @Query("versionType") String versionType, @Query("versionNumber") String versionNumber);

    @Streaming
    @GET
    Call<ResponseBody> downloadApk(@Url String updateUrl);


}
