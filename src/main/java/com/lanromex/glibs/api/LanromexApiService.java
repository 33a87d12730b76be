/*
 * Declares the Retrofit endpoints the library calls, each returning an RxJava Observable that
 * performs the HTTP request when subscribed. getOAuth posts form credentials to the relative
 * "token" path. The v2 endpoints take the caller's Authorization value and an imei value as
 * request headers. sendOSVersion and getReverseGeocode instead take a full URL through @Url, which
 * replaces the base URL for that call.
 */
package com.lanromex.glibs.api;

import com.lanromex.glibs.models.AddressFromZipResponse;
import com.lanromex.glibs.models.AddressValidation;
import com.lanromex.glibs.models.EmailValidationResponse;
import com.lanromex.glibs.models.ExecuteSaleData;
import com.lanromex.glibs.models.ExecuteSaleResponse;
import com.lanromex.glibs.models.LocalTokenPaypal;
import com.lanromex.glibs.models.OAuthResponse;
import com.lanromex.glibs.models.Petition;
import com.lanromex.glibs.models.PhoneValidationResponse;
import com.lanromex.glibs.models.Walklist;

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

public interface LanromexApiService {

    /**
     * Sends its values only as query parameters with no request body, and returns the raw response
     * body because no model type is mapped.
     */
    @POST
    Observable<ResponseBody> sendOSVersion(@Url String baseUrl,
                                           @Query("machinename") String machineName,
                                           @Query("deviceTimeString") String deviceTimeString,
                                           @Query("osVersion") String osVersion,
                                           @Query("repId") String rep);

    /**
     * Field names go out exactly as written, capital letters included, in an
     * application/x-www-form-urlencoded body sent to the path resolved against the base URL.
     */
    @FormUrlEncoded
    @POST("token")
    Observable<OAuthResponse> getOAuth(
            @Field("Grant_type") String grantType,
            @Field("Username") String username,
            @Field("Password") String password,
            @Field("Client_id") String clientId,
            @Field("Client_secret") String clientSecret);

    /**
     * Header parameter order differs between methods: here Authorization comes first, while the
     * utils and sale methods take imei first. Both are Strings, so swapped arguments still compile
     * and go out under the wrong header.
     */
    @GET("v2/walklist")
    Observable<Walklist> getWalklist(@Header("Authorization") String authorization,
                                     @Header("imei") String imeiNumber);

    /**
     * The caller supplies the complete request URL, so any query string must already be in it; the
     * raw body is returned for the caller to parse.
     */
    @GET
    Observable<ResponseBody> getReverseGeocode(@Url String googleUrl);

    @GET("v2/utils/verify-phone")
    Observable<PhoneValidationResponse> getPhoneValidation(@Header("imei") String imeiNumber,
                                                           @Header("Authorization") String authorization,
                                                           @Query("phone") String phone);

    @GET("v2/utils/verify-email")
    Observable<EmailValidationResponse> getEmailValidation(@Header("imei") String imeiNumber,
                                                           @Header("Authorization") String authorization,
                                                           @Query("email") String email);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null address2 is absent from
     * the URL; isShipping is sent as the text true or false.
     */
    @GET("v2/utils/validate-address")
    Observable<AddressValidation> getAddressValidation(@Header("imei") String imeiNumber,
                                                       @Header("Authorization") String authorization,
                                                       @Query("city") String city,
                                                       @Query("state") String state,
                                                       @Query("address1") String address1,
                                                       @Query("address2") String address2,
                                                       @Query("countryCode") String countryCode,
                                                       @Query("isShipping") boolean isShipping);

    @GET("v2/utils/lookup-city-state")
    Observable<AddressFromZipResponse> getAddressFromZip(@Header("imei") String imeiNumber,
                                                         @Header("Authorization") String authorization,
                                                         @Query("zipcode") String zipCode);
    @GET("v2/petition")
    Observable<Petition> getPetition(@Header("Authorization") String authorization,
                                     @Header("imei") String imeiNumber);

    @GET("v2/petition/get-sale-token")
    Observable<LocalTokenPaypal> getPaypalToken(@Header("imei") String imeiNumber,
                                                @Header("Authorization") String authorization,
                                                @Query("authorizationCode") String authorizationCode);

    @POST("v2/petition/execute-sale")
    Observable<ExecuteSaleResponse> executeSale(@Header("imei") String imeiNumber,
                                                @Header("Authorization") String authorization,
                                                @Body ExecuteSaleData data);
}
