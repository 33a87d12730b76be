/*
 * Declares the HTTP calls the app makes, which Retrofit implements at runtime, each result
 * arriving as an RxJava Observable. Calls with a fixed path are relative to the base URL and carry
 * both an Authorization header and an imei header. getStripeToken, getStripeCustomer and the two
 * AWS email calls take a full address through @Url instead. Some responses map onto model classes,
 * while calls returning ResponseBody leave parsing of the raw body to the caller.
 */
package com.lanromex.petition.api;

import com.lanromex.glibs.models.SubjectUpdate;
import com.lanromex.petition.models.ACHValidation;
import com.lanromex.petition.models.ACHValidationResponse;
import com.lanromex.petition.models.GetSurveyLinkModel;
import com.lanromex.petition.models.LocationList;
import com.lanromex.petition.models.NotificationResponse;
import com.lanromex.petition.models.NotificationStatusUpdate;
import com.lanromex.petition.models.Notifications;
import com.lanromex.petition.models.TextModel;
import com.lanromex.petition.models.TextReceiveModels;
import com.lanromex.petition.models.Walklist;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit endpoints for the Lanromex backend and outside services, each returned as an RxJava
 * Observable.
 */
public interface LanromexApiInterface {

    /**
     * Sends the payment details as the JSON body; the Authorization header is bound from the
     * parameter named authentication.
     */
    @POST("utils/validate-payment-info")
    Observable<ACHValidationResponse> getACHValidationResponse(@Header(value = "Authorization") String authentication,
                                                               @Header(value = "imei") String imei,
                                                               @Body ACHValidation aCHValidation);

    /**
     * The notification id travels in the query string while the new status travels in the body.
     */
    @POST("notifications/update-status")
    Observable<NotificationResponse> postNotificationsStatus(@Header(value = "Authorization") String authentication,
                                                             @Header(value = "imei") String imei,
                                                             @Query("id") String notificationId,
                                                             @Body NotificationStatusUpdate notificationStatusUpdate);


    @GET("notifications/mobile-list")
    Observable<Notifications> getNotifications(@Header(value = "Authorization") String authentication,
                                               @Header(value = "imei") String imei);

    /**
     * The petition id is sent as the petitionid query value, with Retrofit writing the int as
     * decimal text.
     */
    @POST("v1/twilio/sendText")
    Observable<ResponseBody> sendText(@Header(value = "Authorization") String authentication,
                                      @Header(value = "imei") String imei,
                                      @Query("petitionid") int petitionId,
                                      @Body TextModel textMessage);

    @GET("v1/twilio/accessToken")
    Observable<ResponseBody> getAccessToken(@Header(value = "Authorization") String authentication,
                                            @Header(value = "imei") String imei,
                                            @Query("petitionid") int petitionId);

    /**
     * The parameter named number is bound to the petitionid query value, not to any phone field,
     * and the TextModel is posted as the body with it.
     */
    @POST("v1/twilio/getText")
    Observable<TextReceiveModels> getTexts(@Header(value = "Authorization") String authentication,
                                     @Header(value = "imei") String imei,
                                     @Query("petitionid") int number,
                                     @Body TextModel textModel);

    @GET("locations")
    Observable<LocationList> getLocationList(@Header(value = "Authorization") String authentication,
                                        @Header(value = "imei") String imei);

    /**
     * Shares its path with getAlphaList; the two differ only in the query parameter, location here
     * and allLocations there. Retrofit leaves out a query parameter whose value is null.
     */
    @GET("WALKLIST/GET")
    Observable<Walklist> getWalklistForLocation(@Header(value = "Authorization") String authentication,
                                         @Header(value = "imei") String imei,
                                         @Query("location") String locationName);

    /**
     * Sends allLocations instead of location on the same path, passing the given string through as
     * the value.
     */
    @GET("WALKLIST/GET")
    Observable<Walklist> getAlphaList(@Header(value = "Authorization") String authentication,
                                      @Header(value = "imei") String imei,
                                      @Query("allLocations") String allLocations);

    /**
     * Returns the raw body, so the caller decides how to read the survey link from it.
     */
    @POST("v2/petition/get-survey-link")
    Observable<ResponseBody> getSurveyLink(@Header(value = "Authorization") String authentication,
                                           @Header(value = "imei") String imei,
                                           @Body GetSurveyLinkModel getSurveyLinkModel);

    @GET
    Observable<ResponseBody> getStripeToken(@Url String url,
                                            @Header(value = "Authorization") String authentication);

    @POST
    Observable<ResponseBody> getStripeCustomer(@Url String url,
                                            @Header(value = "Authorization") String authentication,
                                               @Query("subjectId") int subjectId,
                                               @Body  SubjectUpdate subjectUpdate);


    /* AWS API */

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> postAWSEmail(@Url String url,
                                           @Header(value = "content-length") String contentLength,
                                           @Header(value = "content-type") String contentType,
                                           @Header(value = "Host") String host,
                                           @Header(value = "x-amz-content-sha256") String xamzcontentsha,
                                           @Header(value = "x-amz-date") String xamzdate,
                                           @Header(value = "Authorization") String authentication,
                                           @Field("Action") String action,
                                           @Field("Source") String source,
                                           @Field("Destination.ToAddresses.member.1") String destination,
                                           @Field("Message.Subject.Data") String subject,
                                           @Field("Message.Body.Text.Data") String messageText);

    /**
     * Like postAWSEmail above, which names a single recipient through
     * Destination.ToAddresses.member.1, this call is form-encoded with every signing header passed
     * in as a string. The caller must therefore compute x-amz-date, the content hash and the
     * Authorization signature over exactly these values. The parameter named subject carries the
     * RawMessage.Data field.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> postAWSRawEmail(@Url String url,
                                          @Header(value = "content-length") String contentLength,
                                          @Header(value = "content-type") String contentType,
                                          @Header(value = "Host") String host,
                                          @Header(value = "x-amz-content-sha256") String xamzcontentsha,
                                          @Header(value = "x-amz-date") String xamzdate,
                                          @Header(value = "Authorization") String authentication,
                                          @Field("Action") String action,
                                          @Field("RawMessage.Data") String subject);
}
