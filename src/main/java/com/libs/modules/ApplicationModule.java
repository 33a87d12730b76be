/*
 * Supplies the bindings for the application component: the Android context and a system service,
 * an HTTP stack, a configured WebView, in-memory caches sized from the device's memory class, two
 * manager objects and many typed wrappers over the default SharedPreferences. Dagger chains the
 * providers through their parameters, so the OkHttpClient feeds the single Retrofit that both API
 * interfaces are built from, and ActivityManager feeds the cache size used by both caches. Every
 * provider is @Singleton, so each value is built on first request and reused for the life of the
 * component.
 */
package com.libs.modules;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.LruCache;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanromex.glibs.api.LanromexApiService;
import com.lanromex.glibs.managers.KnockStatusManager;
import com.lanromex.glibs.managers.WalklistManager;
import com.lanromex.glibs.preferences.BooleanPreference;
import com.lanromex.glibs.preferences.DoublePreference;
import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AddressValidation;
import com.lanromex.glibs.qualifiers.ApplicationContext;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.qualifiers.AutoCityStateFill;
import com.lanromex.glibs.qualifiers.CacheSize;
import com.lanromex.glibs.qualifiers.DeviceNameSupportApp;
import com.lanromex.glibs.qualifiers.DiscoveredProcessDestroyedTime;
import com.lanromex.glibs.qualifiers.LoginTime;
import com.lanromex.glibs.qualifiers.OAuthTokenPreference;
import com.lanromex.glibs.qualifiers.OnePreference;
import com.lanromex.glibs.qualifiers.PasswordPreference;
import com.lanromex.glibs.qualifiers.ProtectPassword;
import com.lanromex.glibs.qualifiers.SaleTokenPreference;
import com.lanromex.glibs.qualifiers.ScriptId;
import com.lanromex.glibs.qualifiers.ScriptName;
import com.lanromex.glibs.qualifiers.SignatureCounterPreference;
import com.lanromex.glibs.qualifiers.SubjectInfoPortrait;
import com.lanromex.glibs.qualifiers.SubjectInfoQuestionHtmlPreference;
import com.lanromex.glibs.qualifiers.SubjectInfoTitleHtmlPreference;
import com.lanromex.glibs.qualifiers.ThankYouMessagePreference;
import com.lanromex.glibs.qualifiers.UsernamePreference;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.api.LanromexApiInterface;
import com.lanromex.petition.utils.CustomWebViewClient;
import com.lanromex.petition.utils.StringValue;
import com.libs.utils.ImageCache;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.log4j.Logger;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
@SuppressWarnings({"unused", "WeakerAccess"})
public class ApplicationModule {

    // Log lines from this module are filed under the GlobalData class name rather than under this
    // class.
    private static final String TAG = GlobalData.class.getName();
    private static final Logger LOGGER = Logger.getLogger(TAG);

    // Held for the component's lifetime and used by the context, system-service and
    // SharedPreferences providers, so it must be non-null when the module is constructed.
    private final Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    @Provides
    @ApplicationContext
    @Singleton
    Context provideApplicationContext() {
        // Returns the application-wide context rather than an activity, so singletons built from
        // it keep no activity alive.
        return application.getApplicationContext();
    }

    @Provides
    @Singleton
    Retrofit provideRetrofit(@ApplicationContext Context context,
                             OkHttpClient okHttpClient) {
        // Retrofit's builder rejects a base URL whose path does not end in a slash, so one is
        // appended to the string resource; a value ending in /api becomes /api/ and relative
        // endpoint paths resolve beneath it. The RxJava2 adapter lets interface methods return
        // RxJava 2 types, and Gson converts request and response bodies.
        return new Retrofit.Builder()
                .baseUrl(context.getResources().getString(R.string.base_url) + "/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    @Provides
    @Singleton
    LanromexApiService provideLanromexApiService(Retrofit retrofit) {
        // Built from the same Retrofit as LanromexApiInterface, so both share the base URL,
        // converters and HTTP client.
        return retrofit.create(LanromexApiService.class);
    }

    @Provides
    @Singleton
    LanromexApiInterface provideLanromexApiInterface(Retrofit retrofit) {
        return retrofit.create(LanromexApiInterface.class);
    }


    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient() {
        // Without a setLevel call the interceptor stays at NONE and logs nothing.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Request line and status only; headers and bodies carry credentials and payment data
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Added as an application interceptor, so it logs each call once as the caller made it and
        // not each network hop, such as a redirect.
        httpClient.addInterceptor(logging);

        return httpClient.build();
    }


    @Provides
    @Singleton
    WebView providesWebView(@ApplicationContext Context context, CustomWebViewClient customWebViewClient) {
        // Looks up the installed WebView package only to log its version; every failure is logged
        // and swallowed, so the WebView below is still created when the package is absent.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("com.google.android.webview", 0);
            String version = "Version: " + packageInfo.versionName;
            String build = " Build: " + packageInfo.versionCode;
            LOGGER.error("providesWebView com.google.android.webview: " + version + " Build: " + build);
        } catch (PackageManager.NameNotFoundException ex) {
            LOGGER.error("Error in creating providesWebView PackageManager.NameNotFoundException com.google.android.webview: " + ex.getMessage());
        } catch (Exception ex) {
            LOGGER.error("Error in creating providesWebView full exception com.google.android.webview: " + ex.getMessage());
        }
        // Because this provider is a singleton, every injection point receives this same WebView,
        // created with the application context; a WebView has to be used from the thread that
        // created it, which is the thread that first requests it.
        WebView webview = new WebView(context);
        // File access and JavaScript are both enabled, so loaded pages may run scripts and read
        // file: URLs.
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setJavaScriptEnabled(true);
        // Cached copies are used even when expired, and the network is consulted only when nothing
        // is cached.
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webview.setWebChromeClient(new WebChromeClient());
        // The gesture setting exists only from API 17; turning it off lets page media start
        // without a tap.
        if (Build.VERSION.SDK_INT >= 17) {
            webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webview.getSettings().setLoadWithOverviewMode(true);
        // The client comes from the component, so navigation handling is shared by every user of
        // this WebView.
        webview.setWebViewClient(customWebViewClient);
        return webview;
    }

    @Provides
    @Singleton
    LruCache<String, StringValue> providesLruCache(@CacheSize int cacheSize) {
        // An LruCache without an overridden sizeOf counts every entry as one, so the shared size
        // value acts here as a maximum entry count, and the least recently used entry is evicted
        // once that count is exceeded.
        return new LruCache<>(cacheSize);
    }

    @Provides
    @Singleton
    ImageCache providesImageCache(@CacheSize int cacheSize) {
        // Receives the same size value as the string cache; how that number is applied is decided
        // inside ImageCache.
        return new ImageCache(cacheSize);
    }

    @Provides
    @Singleton
    @CacheSize
    int providesCacheSize(ActivityManager activityManager) {
        // getMemoryClass gives the per-app heap limit in megabytes, and one eighth of it is
        // returned in bytes. For a memory class of 192: 192 × 1024 × 1024 = 201,326,592, and
        // dividing by 8 gives 25,165,824. The multiplication stays within int only for memory
        // classes below 2048.
        final int memClass = activityManager.getMemoryClass();
        return (memClass * 1024 * 1024) / 8;

    }

    @Provides
    @Singleton
    ActivityManager providesActivityManager() {
        // The generic system-service lookup returns Object, and the ACTIVITY_SERVICE key yields an
        // ActivityManager, hence the cast.
        return (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Provides
    @Singleton
    KnockStatusManager providesKnockStatusManager() {
        // One manager per component, shared by every class injected from it.
        return new KnockStatusManager();
    }

    @Provides
    @Singleton
    WalklistManager providesWalklistManager() {
        return new WalklistManager();
    }

    @Provides
    @Singleton
    SharedPreferences provideSharedPreferences() {
        // Returns the application's default preferences file; every wrapper below reads and writes
        // this same file, so two wrappers given the same key would share one stored value.
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    @Provides
    @Singleton
    @AuthenticationHeaderPreference
    StringPreference providesAuthenticationHeader(SharedPreferences prefs) {
        // Each wrapper pairs the shared file with a fixed key and, where one is given, a default
        // returned before anything is stored; renaming a key leaves values saved under the old
        // name unread.
        return new StringPreference(prefs, "AuthenticationHeader", "");
    }

    @Provides
    @Singleton
    @SignatureCounterPreference
    IntPreference providesCounterValue(SharedPreferences prefs) {
        // No default is passed, so the value read before the first write comes from
        // IntPreference's own default.
        return new IntPreference(prefs, "SignatureCounterValue");
    }

    @Provides
    @Singleton
    @Named("TempDirectory")
    StringPreference providesTempDirectory(SharedPreferences prefs) {
        // A @Named qualifier must match the injection site exactly, including case, for Dagger to
        // choose this binding over the other StringPreference providers.
        return new StringPreference(prefs, "TempDirectory", "");
    }

    @Provides
    @Singleton
    @Named("ShouldLocationReload")
    BooleanPreference providesShouldLocationReload(SharedPreferences prefs) {
        return new BooleanPreference(prefs, "ShouldLocationReload");
    }

    @Provides
    @Singleton
    @Named("MapCenterLatitude")
    DoublePreference providesMapCenterLatitude(SharedPreferences prefs) {
        // Latitude and longitude sit under separate keys, so the map centre is stored as two
        // independent values.
        return new DoublePreference(prefs, "MapCenterLatitude");
    }

    @Provides
    @Singleton
    @Named("MapCenterLongitude")
    DoublePreference providesMapCenterLongitude(SharedPreferences prefs) {
        return new DoublePreference(prefs, "MapCenterLongitude");
    }

    @Provides
    @Singleton
    @Named("MapZoom")
    IntPreference providesMapZoom(SharedPreferences prefs) {
        return new IntPreference(prefs, "MapZoom");
    }

    @Provides
    @Singleton
    @Named("LastNameFilter")
    StringPreference providesLastNameFilter(SharedPreferences prefs) {
        return new StringPreference(prefs, "LastNameFilter", "");
    }

    @Provides
    @Singleton
    @Named("KnockStatusFilter")
    StringPreference providesKnockStatusFilter(SharedPreferences prefs) {
        return new StringPreference(prefs, "KnockStatusFilter", "");
    }

    @Provides
    @Singleton
    @Named("LastNameFilterPosition")
    IntPreference provideLastNameFilterPosition(SharedPreferences prefs) {
        return new IntPreference(prefs, "LastNameFilterPosition");
    }

    @Provides
    @Singleton
    @Named("KnockFilterPosition")
    IntPreference provideKnockFilterPosition(SharedPreferences prefs) {
        return new IntPreference(prefs, "KnockFilterPosition");
    }

    @Provides
    @Singleton
    @Named("StreetFilterPosition")
    IntPreference provideStreetFilterPosition(SharedPreferences prefs) {
        return new IntPreference(prefs, "StreetFilterPosition");
    }

    @Provides
    @Singleton
    @Named("HouseNumberFilter")
    StringPreference provideHouseNumberFilter(SharedPreferences prefs) {
        return new StringPreference(prefs, "HouseNumberFilter", "");
    }

    @Provides
    @Singleton
    @Named("StreetFilter")
    StringPreference providetreetFilter(SharedPreferences prefs) {
        return new StringPreference(prefs, "StreetFilter", "");
    }

    @Provides
    @Singleton
    @OAuthTokenPreference
    StringPreference providetOAuthHeader(SharedPreferences prefs) {
        return new StringPreference(prefs, "OAuthHeader", "");
    }

    @Provides
    @Singleton
    @AddressValidation
    BooleanPreference providetAV(SharedPreferences prefs) {
        // Boolean wrappers given an explicit false return false until a value is stored.
        return new BooleanPreference(prefs, "AV", false);
    }

    @Provides
    @Singleton
    @AutoCityStateFill
    BooleanPreference provideACSF(SharedPreferences prefs) {
        return new BooleanPreference(prefs, "ACSF", false);
    }

    @Provides
    @Singleton
    @SubjectInfoPortrait
    BooleanPreference provideSubjectInfoPortrait(SharedPreferences prefs) {
        return new BooleanPreference(prefs, "SILP", false);
    }

    @Provides
    @Singleton
    @SubjectInfoTitleHtmlPreference
    StringPreference provideSubjectInfoTitleHtml(SharedPreferences prefs) {
        return new StringPreference(prefs, "SubInfoTH", "");
    }

    @Provides
    @Singleton
    @SubjectInfoQuestionHtmlPreference
    StringPreference provideSubjectInfoQuestionHtml(SharedPreferences prefs) {
        return new StringPreference(prefs, "SubInfoQTH", "");
    }

    @Provides
    @Singleton
    @UsernamePreference
    StringPreference provideUName(SharedPreferences prefs){
        return new StringPreference(prefs, "Username", "");
    }

    @Provides
    @Singleton
    @PasswordPreference
    StringPreference providePword(SharedPreferences prefs){
        return new StringPreference(prefs, "Password", "");
    }

    @Provides
    @Singleton
    @ScriptName
    StringPreference provideScriptName(SharedPreferences prefs){
        return new StringPreference(prefs, "ScriptName","");
    }

    @Provides
    @Singleton
    @ScriptId
    IntPreference provideScriptId(SharedPreferences prefs){
        return new IntPreference(prefs, "ScriptId");
    }

    @Provides
    @Singleton
    @LoginTime
    StringPreference provideLoginTime(SharedPreferences prefs){
        return new StringPreference(prefs, "LoginTime", "");
    }

    @Provides
    @Singleton
    @DiscoveredProcessDestroyedTime
    StringPreference providePDT(SharedPreferences prefs){
        // Times here are kept as strings, so their format is set by whichever code writes them.
        return new StringPreference(prefs,"DiscoveredProcessDestroyedTime", "");
    }

    @Provides
    @Singleton
    @DeviceNameSupportApp
    StringPreference provideDeviceNameSupportApp(SharedPreferences prefs){
        return new StringPreference(prefs,"DeviceNameSupportApp", "");
    }

    @Provides
    @Singleton
    @SaleTokenPreference
    StringPreference provideSaleTokenPreference(SharedPreferences prefs){
        return new StringPreference(prefs, "SaleToken","");
    }

    @Provides
    @Singleton
    @OnePreference
    BooleanPreference provideOnePreference(SharedPreferences prefs){
        return new BooleanPreference(prefs, "OnePref", false);
    }

    @Provides
    @Singleton
    @ThankYouMessagePreference
    StringPreference provideThankPreference(SharedPreferences prefs){
        return new StringPreference(prefs, "ThnkPref", "");
    }

    @Provides
    @Singleton
    @ProtectPassword
    StringPreference provideProtectPassword(SharedPreferences prefs) {
        // Like the other string settings, this reads an empty string until a value is written.
        return new StringPreference(prefs, "ProtectPassword", "");
    }

}
