/*
 * Builds and holds the app's shared objects, then copies them into activity fields on request. A
 * builder takes an ApplicationModule. The private constructor links one cached provider per
 * binding, and each inject overload hands those cached objects to the given activity. The
 * providers are linked in dependency order: the context and the OkHttp client feed Retrofit,
 * Retrofit feeds both API objects, and one SharedPreferences provider feeds every preference
 * wrapper. Because each provider is wrapped in DoubleCheck, a binding is built on its first get()
 * and that same instance is reused by every later injection through this component. Every
 * non-empty injection helper first fills the nine BasePetitionActivity fields, then the subclass's
 * own fields.
 */
package com.libs.modules;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanromex.glibs.api.LanromexApiService;
import com.lanromex.glibs.preferences.BooleanPreference;
import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.activities.BaseACHDataActivity;
import com.lanromex.petition.activities.BaseACHDataActivity_MembersInjector;
import com.lanromex.petition.activities.BaseCreditCardSwipeActivity;
import com.lanromex.petition.activities.BaseCreditCardSwipeActivity_MembersInjector;
import com.lanromex.petition.activities.BaseDonationActivity;
import com.lanromex.petition.activities.BaseDonationActivity_MembersInjector;
import com.lanromex.petition.activities.BaseLoginActivity;
import com.lanromex.petition.activities.BaseLoginActivity_MembersInjector;
import com.lanromex.petition.activities.BaseMonthViewActivity;
import com.lanromex.petition.activities.BaseOneSubjectInfoActivity;
import com.lanromex.petition.activities.BaseOneSubjectInfoActivity_MembersInjector;
import com.lanromex.petition.activities.BasePetitionActivity;
import com.lanromex.petition.activities.BasePetitionActivity_MembersInjector;
import com.lanromex.petition.activities.BaseSubjectInfoActivity;
import com.lanromex.petition.activities.BaseSubjectInfoActivity_MembersInjector;
import com.lanromex.petition.activities.BaseWalklistActivity;
import com.lanromex.petition.activities.CaptureSignatureActivity;
import com.lanromex.petition.activities.CounterActivity;
import com.lanromex.petition.activities.KickerActivity;
import com.lanromex.petition.activities.LocationListActivity;
import com.lanromex.petition.activities.LocationListActivity_MembersInjector;
import com.lanromex.petition.activities.PDFRadaeeActivity;
import com.lanromex.petition.activities.QuestionsActivity;
import com.lanromex.petition.activities.QuestionsActivity_MembersInjector;
import com.lanromex.petition.activities.SpreedlyPaymentActivity;
import com.lanromex.petition.activities.SpreedlyPaymentActivity_MembersInjector;
import com.lanromex.petition.activities.SubmitActivity;
import com.lanromex.petition.activities.SubmitActivity_MembersInjector;
import com.lanromex.petition.activities.WalklistDetailsActivity;
import com.lanromex.petition.api.LanromexApiInterface;
import com.lanromex.petition.fragments.WalklistListFragment;
import com.lanromex.petition.fragments.WalklistMapFragment;
import com.lanromex.petition.tasks.HtmlContentDownloadClass;
import com.lanromex.petition.utils.CustomWebViewClient;
import com.lanromex.petition.views.QuestionAnswersView;
import com.libs.ui.activties.PDFViewerActivity;
import com.libs.ui.activties.PDFViewerActivity_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Implements each inject overload of ApplicationComponent. An instance can only come from
 * builder(), because the constructor is private. The provider fields belong to one component
 * instance, so two components built separately keep separate caches: two OkHttpClient objects, two
 * Retrofit objects, two sets of preference wrappers.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {

    /**
     * Each provider field is assigned once in initialize and never reassigned. Each holds a
     * DoubleCheck wrapper, so the first get() runs the module's factory and every later get()
     * returns that same object, even across threads.
     */
    private Provider<Context> provideApplicationContextProvider;
    private Provider<LanromexApiInterface> provideLanromexApiInterfaceProvider;
    private Provider<LanromexApiService> provideLanromexApiServiceProvider;
    /**
     * The HTTP client and Retrofit pair. The Retrofit provider is built from this client provider
     * and the context provider, so both must exist before it.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider;
    private Provider<Retrofit> provideRetrofitProvider;
    private Provider<StringPreference> provideSaleTokenPreferenceProvider;
    /**
     * The one SharedPreferences source. Every StringPreference, BooleanPreference and
     * IntPreference provider in this class was created with this provider as its input.
     */
    private Provider<SharedPreferences> provideSharedPreferencesProvider;
    /**
     * Boolean preference bindings are only this one, providetAV, provideACSF and
     * provideOnePreference. The rest of the preference providers are StringPreference, except the
     * script id.
     */
    private Provider<BooleanPreference> provideSubjectInfoPortraitProvider;
    private Provider<StringPreference> provideSubjectInfoQuestionHtmlProvider;
    private Provider<StringPreference> provideSubjectInfoTitleHtmlProvider;
    private Provider<BooleanPreference> providetAVProvider;
    private Provider<StringPreference> providetOAuthHeaderProvider;
    private Provider<BooleanPreference> provideACSFProvider;
    private Provider<StringPreference> provideDeviceNameSupportAppProvider;
    private Provider<StringPreference> providesAuthenticationHeaderProvider;
    private Provider<StringPreference> provideUNameProvider;
    private Provider<StringPreference> providePwordProvider;
    private Provider<StringPreference> provideLoginTimeProvider;
    private Provider<StringPreference> providePDTProvider;
    private Provider<BooleanPreference> provideOnePreferenceProvider;
    private Provider<StringPreference> provideProtectPasswordProvider;
    private Provider<StringPreference> provideThankPreferenceProvider;
    /**
     * The only IntPreference binding. It goes to the scriptId fields of the base class, the login
     * activity and the submit activity.
     */
    private Provider<IntPreference> provideScriptIdProvider;
    private Provider<StringPreference> provideScriptNameProvider;

    /**
     * The constructor is private, so the builder's null and presence checks always run before it.
     * initialize must finish before any inject call, because the helpers read the provider fields
     * directly and would fail on a null field.
     */
    private DaggerApplicationComponent(final ApplicationModule applicationModuleParam) {
        initialize(applicationModuleParam);
    }

    /**
     * Usage order is applicationModule(...) then build(). Calling build() without setting a module
     * fails instead of returning a component.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Creates the providers in dependency order. Each factory receives the provider objects as
     * they stand at that moment, so a provider must be assigned before it is passed on. Moving the
     * Retrofit line above the context or OkHttp line would hand its factory a null field. No
     * module method runs here: DoubleCheck defers every construction until the first get().
     */
    private void initialize(final ApplicationModule applicationModuleParam) {
        this.provideApplicationContextProvider = DoubleCheck.provider(ApplicationModule_ProvideApplicationContextFactory.create(applicationModuleParam));
        this.provideOkHttpClientProvider = DoubleCheck.provider(ApplicationModule_ProvideOkHttpClientFactory.create(applicationModuleParam));
        // Retrofit is wired to both the context provider and the client provider. Both are cached,
        // so every consumer of Retrofit shares one client.
        this.provideRetrofitProvider = DoubleCheck.provider(ApplicationModule_ProvideRetrofitFactory.create(applicationModuleParam, this.provideApplicationContextProvider, this.provideOkHttpClientProvider));
        // Depends on the Retrofit provider assigned just above. This cached interface object is
        // what every base-class LanromexApiService field receives.
        this.provideLanromexApiInterfaceProvider = DoubleCheck.provider(ApplicationModule_ProvideLanromexApiInterfaceFactory.create(applicationModuleParam, this.provideRetrofitProvider));
        // Must come before each preference provider, since every one of them is created with this
        // field as an argument.
        this.provideSharedPreferencesProvider = DoubleCheck.provider(ApplicationModule_ProvideSharedPreferencesFactory.create(applicationModuleParam));
        // One cached OAuth header object serves two base fields, OAuthTokenPref and
        // OAuthTokenPreference. It also serves the OAuth fields of the login, submit, questions,
        // subject info, donation and PDF viewer activities.
        this.providetOAuthHeaderProvider = DoubleCheck.provider(ApplicationModule_ProvidetOAuthHeaderFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        // The authentication header preference. It also feeds the fields named
        // AuthorizationHeaderPref in the subject info and PDF viewer activities, so those names
        // and the base field name refer to one object.
        this.providesAuthenticationHeaderProvider = DoubleCheck.provider(ApplicationModule_ProvidesAuthenticationHeaderFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        // The sale token preference is never part of the base step. Only the subclass steps of the
        // submit, questions, credit card swipe, ACH, Spreedly and donation activities receive it.
        this.provideSaleTokenPreferenceProvider = DoubleCheck.provider(ApplicationModule_ProvideSaleTokenPreferenceFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        // Password and user name wrappers feed the base PassPref and UserPref fields and the
        // same-named login and submit fields. For example, if a login screen is injected first and
        // a submit screen later, the first get() here builds the StringPreference, and the submit
        // screen's PassPref then receives that very object.
        this.providePwordProvider = DoubleCheck.provider(ApplicationModule_ProvidePwordFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        this.provideUNameProvider = DoubleCheck.provider(ApplicationModule_ProvideUNameFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        // The login time wrapper reaches three fields: the base one, the login one and the submit
        // one, all holding the same cached object.
        this.provideLoginTimeProvider = DoubleCheck.provider(ApplicationModule_ProvideLoginTimeFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        this.provideScriptIdProvider = DoubleCheck.provider(ApplicationModule_ProvideScriptIdFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        this.provideScriptNameProvider = DoubleCheck.provider(ApplicationModule_ProvideScriptNameFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        // ACSF and tAV are injected only by the login, subject info and PDF viewer steps, each
        // time as BooleanPreference objects from this cache.
        this.provideACSFProvider = DoubleCheck.provider(ApplicationModule_ProvideACSFFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        this.providetAVProvider = DoubleCheck.provider(ApplicationModule_ProvidetAVFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        // Built on the same cached Retrofit as the LanromexApiInterface binding. The two API
        // objects differ in type but share one HTTP stack.
        this.provideLanromexApiServiceProvider = DoubleCheck.provider(ApplicationModule_ProvideLanromexApiServiceFactory.create(applicationModuleParam, this.provideRetrofitProvider));
        // PDT feeds the fields set by injectDpt in the login and submit steps. No other helper
        // uses it.
        this.providePDTProvider = DoubleCheck.provider(ApplicationModule_ProvidePDTFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        // The device name preference is only injected into the login activity.
        this.provideDeviceNameSupportAppProvider = DoubleCheck.provider(ApplicationModule_ProvideDeviceNameSupportAppFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        // The portrait, title HTML and question HTML preferences go to the login, subject info and
        // one-subject-info activities, so all three screens share the same wrappers.
        this.provideSubjectInfoPortraitProvider = DoubleCheck.provider(ApplicationModule_ProvideSubjectInfoPortraitFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        this.provideSubjectInfoTitleHtmlProvider = DoubleCheck.provider(ApplicationModule_ProvideSubjectInfoTitleHtmlFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        this.provideSubjectInfoQuestionHtmlProvider = DoubleCheck.provider(ApplicationModule_ProvideSubjectInfoQuestionHtmlFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        // The One and Thank preferences are injected only by the login and submit steps.
        this.provideOnePreferenceProvider = DoubleCheck.provider(ApplicationModule_ProvideOnePreferenceFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        this.provideThankPreferenceProvider = DoubleCheck.provider(ApplicationModule_ProvideThankPreferenceFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
        // Last provider created. The protect password preference reaches the login, questions and
        // subject info steps.
        this.provideProtectPasswordProvider = DoubleCheck.provider(ApplicationModule_ProvideProtectPasswordFactory.create(applicationModuleParam, this.provideSharedPreferencesProvider));
    }

    /**
     * Delegates to the helper and drops its return value. Only the nine base fields are set for
     * this type.
     */
    @Override
    public void inject(final BaseWalklistActivity baseWalklistActivity) {
        injectBaseWalklistActivity(baseWalklistActivity);
    }

    /**
     * Empty, so calling it has no effect on the passed GlobalData. The component sets none of its
     * fields.
     */
    @Override
    public void inject(final GlobalData globalData) {
    }

    /**
     * Also empty. The signature activity receives no fields from this component, not even the
     * base-step fields.
     */
    @Override
    public void inject(final CaptureSignatureActivity captureSignatureActivity) {
    }

    /**
     * No-op for the list fragment. A caller that expects cached preferences here gets nothing set.
     */
    @Override
    public void inject(final WalklistListFragment walklistListFragment) {
    }

    /**
     * No-op for the map fragment, like the list fragment overload.
     */
    @Override
    public void inject(final WalklistMapFragment walklistMapFragment) {
    }

    /**
     * Runs only the shared nine-field step. Every other non-empty helper begins with this same
     * sequence.
     */
    @Override
    public void inject(final BasePetitionActivity basePetitionActivity) {
        injectBasePetitionActivity(basePetitionActivity);
    }

    /**
     * Base fields plus two LocationListActivity fields.
     */
    @Override
    public void inject(final LocationListActivity locationListActivity) {
        injectLocationListActivity(locationListActivity);
    }

    /**
     * No-op for the HTML download helper. Its fields stay as they were before the call.
     */
    @Override
    public void inject(final HtmlContentDownloadClass htmlContentDownloadClass) {
    }

    /**
     * The widest injection here: the nine base fields followed by twenty login fields.
     */
    @Override
    public void inject(final BaseLoginActivity baseLoginActivity) {
        injectBaseLoginActivity(baseLoginActivity);
    }

    /**
     * Base fields only. The month view gets no extra fields.
     */
    @Override
    public void inject(final BaseMonthViewActivity baseMonthViewActivity) {
        injectBaseMonthViewActivity(baseMonthViewActivity);
    }

    /**
     * Base fields only.
     */
    @Override
    public void inject(final CounterActivity counterActivity) {
        injectCounterActivity(counterActivity);
    }

    /**
     * Base fields only, like the month view and counter overloads.
     */
    @Override
    public void inject(final PDFRadaeeActivity pDFRadaeeActivity) {
        injectPDFRadaeeActivity(pDFRadaeeActivity);
    }

    /**
     * Base fields plus twelve submit fields, including the sale token and the REST service.
     */
    @Override
    public void inject(final SubmitActivity submitActivity) {
        injectSubmitActivity(submitActivity);
    }

    /**
     * Base fields plus five questions fields.
     */
    @Override
    public void inject(final QuestionsActivity questionsActivity) {
        injectQuestionsActivity(questionsActivity);
    }

    /**
     * Base fields plus nine subject info fields.
     */
    @Override
    public void inject(final BaseSubjectInfoActivity baseSubjectInfoActivity) {
        injectBaseSubjectInfoActivity(baseSubjectInfoActivity);
    }

    /**
     * Base fields plus the sale token only.
     */
    @Override
    public void inject(final BaseCreditCardSwipeActivity baseCreditCardSwipeActivity) {
        injectBaseCreditCardSwipeActivity(baseCreditCardSwipeActivity);
    }

    /**
     * Base fields plus three ACH fields.
     */
    @Override
    public void inject(final BaseACHDataActivity baseACHDataActivity) {
        injectBaseACHDataActivity(baseACHDataActivity);
    }

    /**
     * Base fields plus the sale token only, the same extras as the credit card swipe step.
     */
    @Override
    public void inject(final SpreedlyPaymentActivity spreedlyPaymentActivity) {
        injectSpreedlyPaymentActivity(spreedlyPaymentActivity);
    }

    /**
     * No-op for the web view client. No field of it is set.
     */
    @Override
    public void inject(final CustomWebViewClient customWebViewClient) {
    }

    /**
     * Base fields only.
     */
    @Override
    public void inject(final WalklistDetailsActivity walklistDetailsActivity) {
        injectWalklistDetailsActivity(walklistDetailsActivity);
    }

    /**
     * Base fields plus four donation fields.
     */
    @Override
    public void inject(final BaseDonationActivity baseDonationActivity) {
        injectBaseDonationActivity(baseDonationActivity);
    }

    /**
     * No-op for the answers view. Its fields are left untouched.
     */
    @Override
    public void inject(final QuestionAnswersView questionAnswersView) {
    }

    /**
     * Base fields only.
     */
    @Override
    public void inject(final KickerActivity kickerActivity) {
        injectKickerActivity(kickerActivity);
    }

    /**
     * Base fields plus the three subject info preferences.
     */
    @Override
    public void inject(final BaseOneSubjectInfoActivity baseOneSubjectInfoActivity) {
        injectBaseOneSubjectInfoActivity(baseOneSubjectInfoActivity);
    }

    /**
     * Base fields plus five PDF viewer fields.
     */
    @Override
    public void inject(final PDFViewerActivity pDFViewerActivity) {
        injectPDFViewerActivity(pDFViewerActivity);
    }

    /**
     * Sets fields in place and returns the same instance it received. The calling overload ignores
     * that return value.
     */
    private BaseWalklistActivity injectBaseWalklistActivity(final BaseWalklistActivity instance) {
        // The base LanromexApiService field takes the LanromexApiInterface binding, not the
        // LanromexApiService binding. The subclasses that also inject a service use the other
        // type.
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        // OAuthTokenPref and OAuthTokenPreference both receive the one cached OAuth header object,
        // so a change through either field is seen through the other.
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        // ScriptId is the one IntPreference in the base step. The other preference arguments are
        // StringPreference objects.
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        return instance;
    }

    /**
     * Identical to the walklist helper's body. Any change to the shared base step has to be
     * repeated in every helper, since each one spells it out.
     */
    private BasePetitionActivity injectBasePetitionActivity(final BasePetitionActivity instance) {
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        return instance;
    }

    /**
     * Base step first, then the LocationListActivity step.
     */
    private LocationListActivity injectLocationListActivity(final LocationListActivity instance) {
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        // LocationListActivity's own API field gets the interface binding again: the same cached
        // object the base field received on the first line.
        LocationListActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        // The header object here is identical to the one in the base
        // AuthenticationHeaderPreference field.
        LocationListActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        return instance;
    }

    /**
     * Base step, then twenty login calls. Several login calls repeat base preferences, but since
     * every provider is cached, base and login fields end up referring to identical objects.
     */
    private BaseLoginActivity injectBaseLoginActivity(final BaseLoginActivity instance) {
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        // The login activity's header and OAuth fields get the same objects as the base header and
        // OAuth fields above.
        BaseLoginActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BaseLoginActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        // These two boolean settings come from the ACSF and tAV bindings. The login, subject info
        // and PDF viewer steps are the only ones that set them.
        BaseLoginActivity_MembersInjector.injectAutoCityStateFill(instance, this.provideACSFProvider.get());
        BaseLoginActivity_MembersInjector.injectAddressValidation(instance, this.providetAVProvider.get());
        // Unlike the base step, this passes the LanromexApiService binding, a different type
        // from the interface injected at the top.
        BaseLoginActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiServiceProvider.get());
        // Password, user, login time and script fields repeat the base step with the cached
        // objects. No new instance is created.
        BaseLoginActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BaseLoginActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BaseLoginActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        // The Dpt field receives the PDT binding, shared only with the submit activity.
        BaseLoginActivity_MembersInjector.injectDpt(instance, this.providePDTProvider.get());
        BaseLoginActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BaseLoginActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        // The device name preference appears in this helper and nowhere else.
        BaseLoginActivity_MembersInjector.injectDeviceNameSupportApp(instance, this.provideDeviceNameSupportAppProvider.get());
        // The three subject info preferences are the same objects the subject info and
        // one-subject-info activities receive.
        BaseLoginActivity_MembersInjector.injectSubjectInfoPortraitPreference(instance, this.provideSubjectInfoPortraitProvider.get());
        BaseLoginActivity_MembersInjector.injectSubjectInfoTitleHtmlPreference(instance, this.provideSubjectInfoTitleHtmlProvider.get());
        BaseLoginActivity_MembersInjector.injectSubjectInfoQuestionHtmlPreference(instance, this.provideSubjectInfoQuestionHtmlProvider.get());
        // The One and Thank preferences are shared with the submit step.
        BaseLoginActivity_MembersInjector.injectOnePreference(instance, this.provideOnePreferenceProvider.get());
        BaseLoginActivity_MembersInjector.injectThankPreference(instance, this.provideThankPreferenceProvider.get());
        // The protect password preference is also given to the questions and subject info
        // activities.
        BaseLoginActivity_MembersInjector.injectProtectPassword(instance, this.provideProtectPasswordProvider.get());
        return instance;
    }

    /**
     * Only the shared base step. Nothing specific to the month view follows.
     */
    private BaseMonthViewActivity injectBaseMonthViewActivity(final BaseMonthViewActivity instance) {
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        return instance;
    }

    /**
     * Only the shared base step.
     */
    private CounterActivity injectCounterActivity(final CounterActivity instance) {
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        return instance;
    }

    /**
     * Only the shared base step, identical to the counter and month view helpers.
     */
    private PDFRadaeeActivity injectPDFRadaeeActivity(final PDFRadaeeActivity instance) {
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        return instance;
    }

    /**
     * Base fields first, then SubmitActivity fields. The subclass step repeats several base
     * preferences with the same cached objects. Its API field is injectRestService, fed from the
     * LanromexApiService binding.
     */
    private SubmitActivity injectSubmitActivity(final SubmitActivity instance) {
        // The base-class API field still receives the interface binding. The submit step's own API
        // field is set separately at the end.
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        // The sale token comes first in the submit step. Neither the base step nor the login step
        // provides it.
        SubmitActivity_MembersInjector.injectSaleTokenPreference(instance, this.provideSaleTokenPreferenceProvider.get());
        // Login time, Dpt and script fields reuse the cached objects the login activity also
        // receives.
        SubmitActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        SubmitActivity_MembersInjector.injectDpt(instance, this.providePDTProvider.get());
        SubmitActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        SubmitActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        // The Thank and One preferences: only the submit and login steps inject these.
        SubmitActivity_MembersInjector.injectThankPreference(instance, this.provideThankPreferenceProvider.get());
        SubmitActivity_MembersInjector.injectOnePreference(instance, this.provideOnePreferenceProvider.get());
        // Password, user, header and OAuth fields again receive objects already set in the base
        // step.
        SubmitActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        SubmitActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        SubmitActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        SubmitActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        SubmitActivity_MembersInjector.injectRestService(instance, this.provideLanromexApiServiceProvider.get());
        return instance;
    }

    /**
     * Base step, then five questions fields.
     */
    private QuestionsActivity injectQuestionsActivity(final QuestionsActivity instance) {
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        // Header and OAuth objects match those already placed in the base fields.
        QuestionsActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        QuestionsActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        // The questions activity's own API field takes the LanromexApiService binding. The base
        // field on the first line got the interface binding.
        QuestionsActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiServiceProvider.get());
        // Protect password and sale token finish the step. Both are shared with other screens
        // through the cache.
        QuestionsActivity_MembersInjector.injectProtectPassword(instance, this.provideProtectPasswordProvider.get());
        // The sale token goes last. The order has no dependency here, since every provider was
        // ready once initialize finished.
        QuestionsActivity_MembersInjector.injectSaleTokenPreference(instance, this.provideSaleTokenPreferenceProvider.get());
        return instance;
    }

    /**
     * Base step, then nine subject info fields.
     */
    private BaseSubjectInfoActivity injectBaseSubjectInfoActivity(final BaseSubjectInfoActivity instance) {
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        // AuthorizationHeaderPref is fed by the authentication header binding. The name differs,
        // but the object is the one in the base AuthenticationHeaderPreference field.
        BaseSubjectInfoActivity_MembersInjector.injectAuthorizationHeaderPref(instance, this.providesAuthenticationHeaderProvider.get());
        BaseSubjectInfoActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        // The ACSF and tAV booleans, also given to the login and PDF viewer activities.
        BaseSubjectInfoActivity_MembersInjector.injectAutoCityStateFill(instance, this.provideACSFProvider.get());
        BaseSubjectInfoActivity_MembersInjector.injectAddressValidation(instance, this.providetAVProvider.get());
        // The portrait, title HTML and question HTML preferences are shared with the login and
        // one-subject-info activities.
        BaseSubjectInfoActivity_MembersInjector.injectSubjectInfoPortraitPreference(instance, this.provideSubjectInfoPortraitProvider.get());
        BaseSubjectInfoActivity_MembersInjector.injectSubjectInfoTitleHtmlPreference(instance, this.provideSubjectInfoTitleHtmlProvider.get());
        BaseSubjectInfoActivity_MembersInjector.injectSubjectInfoQuestionHtmlPreference(instance, this.provideSubjectInfoQuestionHtmlProvider.get());
        // Like the questions step, this own API field receives the service binding, not the
        // interface.
        BaseSubjectInfoActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiServiceProvider.get());
        BaseSubjectInfoActivity_MembersInjector.injectProtectPassword(instance, this.provideProtectPasswordProvider.get());
        return instance;
    }

    /**
     * Base step plus the sale token.
     */
    private BaseCreditCardSwipeActivity injectBaseCreditCardSwipeActivity(final BaseCreditCardSwipeActivity instance) {
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        // The only subclass field for this activity. It is the same sale token object the submit,
        // ACH, Spreedly and donation activities get.
        BaseCreditCardSwipeActivity_MembersInjector.injectSaleTokenPreference(instance, this.provideSaleTokenPreferenceProvider.get());
        return instance;
    }

    /**
     * The ACH step injects the interface binding, not the service binding, into its own
     * LanromexApiService field. This matches the base field type rather than the donation
     * activity's.
     */
    private BaseACHDataActivity injectBaseACHDataActivity(final BaseACHDataActivity instance) {
        // Base step, then three ACH fields.
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        // The sale token and header come from the same caches the base step and other payment
        // screens use.
        BaseACHDataActivity_MembersInjector.injectSaleTokenPreference(instance, this.provideSaleTokenPreferenceProvider.get());
        BaseACHDataActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BaseACHDataActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        return instance;
    }

    /**
     * Base step plus the sale token, the same extras as the credit card swipe helper.
     */
    private SpreedlyPaymentActivity injectSpreedlyPaymentActivity(final SpreedlyPaymentActivity instance) {
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        // The only extra field. Injecting it after the base step matches the order every other
        // helper uses.
        SpreedlyPaymentActivity_MembersInjector.injectSaleTokenPreference(instance, this.provideSaleTokenPreferenceProvider.get());
        return instance;
    }

    /**
     * Only the shared base step.
     */
    private WalklistDetailsActivity injectWalklistDetailsActivity(final WalklistDetailsActivity instance) {
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        return instance;
    }

    /**
     * The donation step injects the LanromexApiService binding, while the ACH step uses the
     * interface. Keep each pairing as it is, since the field types differ.
     */
    private BaseDonationActivity injectBaseDonationActivity(final BaseDonationActivity instance) {
        // Base step, then four donation fields.
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        // The sale token, header and OAuth objects are the cached ones already shared with other
        // screens.
        BaseDonationActivity_MembersInjector.injectSaleTokenPreference(instance, this.provideSaleTokenPreferenceProvider.get());
        BaseDonationActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BaseDonationActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BaseDonationActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiServiceProvider.get());
        return instance;
    }

    /**
     * Only the shared base step.
     */
    private KickerActivity injectKickerActivity(final KickerActivity instance) {
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        return instance;
    }

    /**
     * Base step, then the three subject info preferences. No API or header field is added.
     */
    private BaseOneSubjectInfoActivity injectBaseOneSubjectInfoActivity(final BaseOneSubjectInfoActivity instance) {
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        // These are the same wrappers the login and subject info activities receive, so a value
        // stored through one screen is held by the object all three share.
        BaseOneSubjectInfoActivity_MembersInjector.injectSubjectInfoPortraitPreference(instance, this.provideSubjectInfoPortraitProvider.get());
        BaseOneSubjectInfoActivity_MembersInjector.injectSubjectInfoTitleHtmlPreference(instance, this.provideSubjectInfoTitleHtmlProvider.get());
        BaseOneSubjectInfoActivity_MembersInjector.injectSubjectInfoQuestionHtmlPreference(instance, this.provideSubjectInfoQuestionHtmlProvider.get());
        return instance;
    }

    /**
     * Base step, then five PDF viewer fields. The subclass fields mirror part of the subject info
     * step.
     */
    private PDFViewerActivity injectPDFViewerActivity(final PDFViewerActivity instance) {
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiInterfaceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, this.providesAuthenticationHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, this.providetOAuthHeaderProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, this.providePwordProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, this.provideUNameProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, this.provideLoginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, this.provideScriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, this.provideScriptNameProvider.get());
        // AuthorizationHeaderPref is again fed by the authentication header binding, like the
        // subject info activity's field of that name.
        PDFViewerActivity_MembersInjector.injectAuthorizationHeaderPref(instance, this.providesAuthenticationHeaderProvider.get());
        PDFViewerActivity_MembersInjector.injectOAuthTokenPref(instance, this.providetOAuthHeaderProvider.get());
        // The ACSF and tAV booleans, shared with the login and subject info activities.
        PDFViewerActivity_MembersInjector.injectAutoCityStateFill(instance, this.provideACSFProvider.get());
        PDFViewerActivity_MembersInjector.injectAddressValidation(instance, this.providetAVProvider.get());
        // This own API field takes the service binding, while the base field got the interface
        // binding.
        PDFViewerActivity_MembersInjector.injectLanromexApiService(instance, this.provideLanromexApiServiceProvider.get());
        return instance;
    }

    /**
     * Collects the one required module before the component exists. The constructor is private, so
     * instances come only from builder().
     */
    public static final class Builder {
        /**
         * Stays null until applicationModule(...) is called. build() checks for that case.
         */
        private ApplicationModule applicationModule;

        private Builder() {
        }

        /**
         * Rejects null at once, so a null module fails here rather than at build(). Calling it
         * twice keeps the second module.
         */
        public Builder applicationModule(final ApplicationModule applicationModuleParam) {
            // checkNotNull throws NullPointerException for a null argument, otherwise it returns
            // the argument unchanged.
            this.applicationModule = Preconditions.checkNotNull(applicationModuleParam);
            return this;
        }

        /**
         * Each call creates a new component with its own set of cached providers, even when the
         * same module is used.
         */
        public ApplicationComponent build() {
            // Throws IllegalStateException naming ApplicationModule if applicationModule(...) was
            // never called.
            Preconditions.checkBuilderRequirement(this.applicationModule, ApplicationModule.class);
            // The module is passed straight to initialize through the constructor. Nothing is
            // built until an inject call or another consumer first asks a provider for its value.
            return new DaggerApplicationComponent(this.applicationModule);
        }
    }
}
