/*
 * Fills the dependency fields of a BaseLoginActivity for Dagger. The constructor, or the static
 * create factory, keeps one Provider per field, and nothing is fetched until injectMembers runs.
 * injectMembers calls get() on each provider once and hands the value to a static setter. The
 * first nine values go through BasePetitionActivity_MembersInjector's setters for superclass
 * fields, and the rest go through this class's own setters, which assign BaseLoginActivity fields
 * directly. The qualifier annotation on each setter names the binding its value must come from.
 * Providers of the same type, such as the many StringPreference ones, are therefore told apart
 * only by that qualifier and by their position in the argument lists.
 */
package com.lanromex.petition.activities;

import com.lanromex.glibs.api.LanromexApiService;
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
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Several preferences have two providers, the second ending in 2. The plain one feeds the
 * superclass setter and the numbered one feeds this class's setter of the same name, so both
 * levels get a value bound with the same qualifier.
 */
public final class BaseLoginActivity_MembersInjector implements MembersInjector<BaseLoginActivity> {
    /**
     * Typed LanromexApiInterface and passed to the superclass setter; the LanromexApiService value
     * for this class comes from lanromexApiServiceProvider2 instead.
     */
    private final Provider<LanromexApiInterface> lanromexApiServiceProvider;

    /**
     * Feeds injectOAuthTokenPref in the superclass injector and has no counterpart among this
     * class's own setters, unlike oAuthTokenPreferenceProvider.
     */
    private final Provider<StringPreference> oAuthTokenPrefProvider;

    private final Provider<StringPreference> authenticationHeaderPreferenceProvider;

    private final Provider<StringPreference> oAuthTokenPreferenceProvider;

    private final Provider<StringPreference> passPrefProvider;

    private final Provider<StringPreference> userPrefProvider;

    private final Provider<StringPreference> loginTimeProvider;

    /**
     * Holds an IntPreference rather than a StringPreference, so swapping it with a string provider
     * fails to compile, while swapping two string providers does not.
     */
    private final Provider<IntPreference> scriptIdProvider;

    private final Provider<StringPreference> scriptNameProvider;

    /**
     * A second provider for the same qualifier as authenticationHeaderPreferenceProvider; it
     * supplies this class's own setter, which runs after the superclass one.
     */
    private final Provider<StringPreference> authenticationHeaderPreferenceProvider2;

    private final Provider<StringPreference> oAuthTokenPreferenceProvider2;

    private final Provider<BooleanPreference> autoCityStateFillProvider;

    private final Provider<BooleanPreference> addressValidationProvider;

    private final Provider<LanromexApiService> lanromexApiServiceProvider2;

    private final Provider<StringPreference> passPrefProvider2;

    private final Provider<StringPreference> userPrefProvider2;

    private final Provider<StringPreference> loginTimeProvider2;

    /**
     * Supplies the field dpt through the setter qualified with DiscoveredProcessDestroyedTime; the
     * field name and the qualifier differ, so trace this binding by its qualifier.
     */
    private final Provider<StringPreference> dptProvider;

    private final Provider<IntPreference> scriptIdProvider2;

    private final Provider<StringPreference> scriptNameProvider2;

    private final Provider<StringPreference> deviceNameSupportAppProvider;

    private final Provider<BooleanPreference> subjectInfoPortraitPreferenceProvider;

    private final Provider<StringPreference> subjectInfoTitleHtmlPreferenceProvider;

    private final Provider<StringPreference> subjectInfoQuestionHtmlPreferenceProvider;

    private final Provider<BooleanPreference> onePreferenceProvider;

    private final Provider<StringPreference> thankPreferenceProvider;

    private final Provider<StringPreference> protectPasswordProvider;

    /**
     * Only stores the providers, so no dependency is created until injectMembers runs. Every
     * parameter is positional and many share the type Provider<StringPreference>, so two swapped
     * arguments still compile and silently put one preference into the other's field.
     */
    public BaseLoginActivity_MembersInjector(Provider<LanromexApiInterface> lanromexApiServiceProvider, Provider<StringPreference> oAuthTokenPrefProvider, Provider<StringPreference> authenticationHeaderPreferenceProvider, Provider<StringPreference> oAuthTokenPreferenceProvider, Provider<StringPreference> passPrefProvider, Provider<StringPreference> userPrefProvider, Provider<StringPreference> loginTimeProvider, Provider<IntPreference> scriptIdProvider, Provider<StringPreference> scriptNameProvider, Provider<StringPreference> authenticationHeaderPreferenceProvider2, Provider<StringPreference> oAuthTokenPreferenceProvider2, Provider<BooleanPreference> autoCityStateFillProvider, Provider<BooleanPreference> addressValidationProvider, Provider<LanromexApiService> lanromexApiServiceProvider2, Provider<StringPreference> passPrefProvider2, Provider<StringPreference> userPrefProvider2, Provider<StringPreference> loginTimeProvider2, Provider<StringPreference> dptProvider, Provider<IntPreference> scriptIdProvider2, Provider<StringPreference> scriptNameProvider2, Provider<StringPreference> deviceNameSupportAppProvider, Provider<BooleanPreference> subjectInfoPortraitPreferenceProvider, Provider<StringPreference> subjectInfoTitleHtmlPreferenceProvider, Provider<StringPreference> subjectInfoQuestionHtmlPreferenceProvider, Provider<BooleanPreference> onePreferenceProvider, Provider<StringPreference> thankPreferenceProvider, Provider<StringPreference> protectPasswordProvider) {
        this.lanromexApiServiceProvider = lanromexApiServiceProvider;
        this.oAuthTokenPrefProvider = oAuthTokenPrefProvider;
        this.authenticationHeaderPreferenceProvider = authenticationHeaderPreferenceProvider;
        this.oAuthTokenPreferenceProvider = oAuthTokenPreferenceProvider;
        this.passPrefProvider = passPrefProvider;
        this.userPrefProvider = userPrefProvider;
        this.loginTimeProvider = loginTimeProvider;
        this.scriptIdProvider = scriptIdProvider;
        this.scriptNameProvider = scriptNameProvider;
        this.authenticationHeaderPreferenceProvider2 = authenticationHeaderPreferenceProvider2;
        this.oAuthTokenPreferenceProvider2 = oAuthTokenPreferenceProvider2;
        this.autoCityStateFillProvider = autoCityStateFillProvider;
        this.addressValidationProvider = addressValidationProvider;
        this.lanromexApiServiceProvider2 = lanromexApiServiceProvider2;
        this.passPrefProvider2 = passPrefProvider2;
        this.userPrefProvider2 = userPrefProvider2;
        this.loginTimeProvider2 = loginTimeProvider2;
        this.dptProvider = dptProvider;
        this.scriptIdProvider2 = scriptIdProvider2;
        this.scriptNameProvider2 = scriptNameProvider2;
        this.deviceNameSupportAppProvider = deviceNameSupportAppProvider;
        this.subjectInfoPortraitPreferenceProvider = subjectInfoPortraitPreferenceProvider;
        this.subjectInfoTitleHtmlPreferenceProvider = subjectInfoTitleHtmlPreferenceProvider;
        this.subjectInfoQuestionHtmlPreferenceProvider = subjectInfoQuestionHtmlPreferenceProvider;
        this.onePreferenceProvider = onePreferenceProvider;
        this.thankPreferenceProvider = thankPreferenceProvider;
        this.protectPasswordProvider = protectPasswordProvider;
    }

    /**
     * Forwards its arguments in the same order to the constructor. The two parameter lists must
     * stay identical in order, since a mismatch between same-typed providers is not caught by the
     * compiler.
     */
    public static MembersInjector<BaseLoginActivity> create(Provider<LanromexApiInterface> lanromexApiServiceProvider, Provider<StringPreference> oAuthTokenPrefProvider, Provider<StringPreference> authenticationHeaderPreferenceProvider, Provider<StringPreference> oAuthTokenPreferenceProvider, Provider<StringPreference> passPrefProvider, Provider<StringPreference> userPrefProvider, Provider<StringPreference> loginTimeProvider, Provider<IntPreference> scriptIdProvider, Provider<StringPreference> scriptNameProvider, Provider<StringPreference> authenticationHeaderPreferenceProvider2, Provider<StringPreference> oAuthTokenPreferenceProvider2, Provider<BooleanPreference> autoCityStateFillProvider, Provider<BooleanPreference> addressValidationProvider, Provider<LanromexApiService> lanromexApiServiceProvider2, Provider<StringPreference> passPrefProvider2, Provider<StringPreference> userPrefProvider2, Provider<StringPreference> loginTimeProvider2, Provider<StringPreference> dptProvider, Provider<IntPreference> scriptIdProvider2, Provider<StringPreference> scriptNameProvider2, Provider<StringPreference> deviceNameSupportAppProvider, Provider<BooleanPreference> subjectInfoPortraitPreferenceProvider, Provider<StringPreference> subjectInfoTitleHtmlPreferenceProvider, Provider<StringPreference> subjectInfoQuestionHtmlPreferenceProvider, Provider<BooleanPreference> onePreferenceProvider, Provider<StringPreference> thankPreferenceProvider, Provider<StringPreference> protectPasswordProvider) {
        return new BaseLoginActivity_MembersInjector(lanromexApiServiceProvider, oAuthTokenPrefProvider, authenticationHeaderPreferenceProvider, oAuthTokenPreferenceProvider, passPrefProvider, userPrefProvider, loginTimeProvider, scriptIdProvider, scriptNameProvider, authenticationHeaderPreferenceProvider2, oAuthTokenPreferenceProvider2, autoCityStateFillProvider, addressValidationProvider, lanromexApiServiceProvider2, passPrefProvider2, userPrefProvider2, loginTimeProvider2, dptProvider, scriptIdProvider2, scriptNameProvider2, deviceNameSupportAppProvider, subjectInfoPortraitPreferenceProvider, subjectInfoTitleHtmlPreferenceProvider, subjectInfoQuestionHtmlPreferenceProvider, onePreferenceProvider, thankPreferenceProvider, protectPasswordProvider);
    }

    /**
     * Each call fetches values from every provider again, so injecting the same activity twice
     * reassigns all fields with whatever the providers return at that time. Superclass fields are
     * written first, so if a later setter writes a field the superclass setter also wrote, the
     * second provider's value is the one that stays.
     */
    @Override
    public void injectMembers(BaseLoginActivity instance) {
        // These nine calls fill inherited fields by reusing the superclass injector's setters
        // rather than repeating those assignments here.
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, lanromexApiServiceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, oAuthTokenPrefProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, oAuthTokenPreferenceProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, passPrefProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, userPrefProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, loginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, scriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, scriptNameProvider.get());
        // From here on, values go to BaseLoginActivity's own setters, starting with the second
        // authentication header and OAuth token providers.
        injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider2.get());
        injectOAuthTokenPreference(instance, oAuthTokenPreferenceProvider2.get());
        injectAutoCityStateFill(instance, autoCityStateFillProvider.get());
        injectAddressValidation(instance, addressValidationProvider.get());
        // This field is typed LanromexApiService, while the superclass field set above is
        // LanromexApiInterface. That is why the two use different providers.
        injectLanromexApiService(instance, lanromexApiServiceProvider2.get());
        injectPassPref(instance, passPrefProvider2.get());
        injectUserPref(instance, userPrefProvider2.get());
        injectLoginTime(instance, loginTimeProvider2.get());
        // The dpt value has its own provider with no superclass counterpart.
        injectDpt(instance, dptProvider.get());
        injectScriptId(instance, scriptIdProvider2.get());
        injectScriptName(instance, scriptNameProvider2.get());
        injectDeviceNameSupportApp(instance, deviceNameSupportAppProvider.get());
        injectSubjectInfoPortraitPreference(instance, subjectInfoPortraitPreferenceProvider.get());
        injectSubjectInfoTitleHtmlPreference(instance, subjectInfoTitleHtmlPreferenceProvider.get());
        injectSubjectInfoQuestionHtmlPreference(instance, subjectInfoQuestionHtmlPreferenceProvider.get());
        injectOnePreference(instance, onePreferenceProvider.get());
        injectThankPreference(instance, thankPreferenceProvider.get());
        injectProtectPassword(instance, protectPasswordProvider.get());
    }

    /**
     * These setters are public and static, so code outside Dagger can also assign a field directly
     * with a chosen value. The qualifier on each one ties it to a single binding.
     */
    @AuthenticationHeaderPreference
    public static void injectAuthenticationHeaderPreference(BaseLoginActivity instance,
                                                            StringPreference authenticationHeaderPreference) {
        // The assignment needs the target field to be visible from this package, so making the
        // field private would break this setter.
        instance.authenticationHeaderPreference = authenticationHeaderPreference;
    }

    @OAuthTokenPreference
    public static void injectOAuthTokenPreference(BaseLoginActivity instance,
                                                  StringPreference oAuthTokenPreference) {
        instance.oAuthTokenPreference = oAuthTokenPreference;
    }

    @AutoCityStateFill
    public static void injectAutoCityStateFill(BaseLoginActivity instance,
                                               BooleanPreference autoCityStateFill) {
        instance.autoCityStateFill = autoCityStateFill;
    }

    @AddressValidation
    public static void injectAddressValidation(BaseLoginActivity instance,
                                               BooleanPreference addressValidation) {
        instance.addressValidation = addressValidation;
    }

    /**
     * This method has no qualifier, so it takes the unqualified LanromexApiService binding.
     */
    public static void injectLanromexApiService(BaseLoginActivity instance,
                                                  LanromexApiService lanromexApiService) {
        instance.lanromexApiService = lanromexApiService;
    }

    /**
     * Shares its name with BasePetitionActivity_MembersInjector.injectPassPref but takes a
     * BaseLoginActivity. The unprefixed calls in injectMembers resolve to this class's setters,
     * and the same holds for the user, login time, script, header and token setters.
     */
    @PasswordPreference
    public static void injectPassPref(BaseLoginActivity instance, StringPreference passPref) {
        instance.passPref = passPref;
    }

    @UsernamePreference
    public static void injectUserPref(BaseLoginActivity instance, StringPreference userPref) {
        instance.userPref = userPref;
    }

    @LoginTime
    public static void injectLoginTime(BaseLoginActivity instance, StringPreference loginTime) {
        instance.loginTime = loginTime;
    }

    /**
     * Qualified with DiscoveredProcessDestroyedTime while writing the field named dpt.
     */
    @DiscoveredProcessDestroyedTime
    public static void injectDpt(BaseLoginActivity instance, StringPreference dpt) {
        instance.dpt = dpt;
    }

    /**
     * Takes an IntPreference, unlike the string-valued preferences around it.
     */
    @ScriptId
    public static void injectScriptId(BaseLoginActivity instance, IntPreference scriptId) {
        instance.scriptId = scriptId;
    }

    @ScriptName
    public static void injectScriptName(BaseLoginActivity instance, StringPreference scriptName) {
        instance.scriptName = scriptName;
    }

    @DeviceNameSupportApp
    public static void injectDeviceNameSupportApp(BaseLoginActivity instance,
                                                  StringPreference deviceNameSupportApp) {
        instance.deviceNameSupportApp = deviceNameSupportApp;
    }

    /**
     * A boolean preference, while the title and question setters that follow take StringPreference
     * values.
     */
    @SubjectInfoPortrait
    public static void injectSubjectInfoPortraitPreference(BaseLoginActivity instance,
                                                           BooleanPreference subjectInfoPortraitPreference) {
        instance.subjectInfoPortraitPreference = subjectInfoPortraitPreference;
    }

    @SubjectInfoTitleHtmlPreference
    public static void injectSubjectInfoTitleHtmlPreference(BaseLoginActivity instance,
                                                            StringPreference subjectInfoTitleHtmlPreference) {
        instance.subjectInfoTitleHtmlPreference = subjectInfoTitleHtmlPreference;
    }

    @SubjectInfoQuestionHtmlPreference
    public static void injectSubjectInfoQuestionHtmlPreference(BaseLoginActivity instance,
                                                               StringPreference subjectInfoQuestionHtmlPreference) {
        instance.subjectInfoQuestionHtmlPreference = subjectInfoQuestionHtmlPreference;
    }

    @OnePreference
    public static void injectOnePreference(BaseLoginActivity instance,
                                           BooleanPreference onePreference) {
        instance.onePreference = onePreference;
    }

    @ThankYouMessagePreference
    public static void injectThankPreference(BaseLoginActivity instance,
                                             StringPreference thankPreference) {
        instance.thankPreference = thankPreference;
    }

    /**
     * The protect password is held as its own StringPreference under the ProtectPassword
     * qualifier, separate from the PasswordPreference value in passPref.
     */
    @ProtectPassword
    public static void injectProtectPassword(BaseLoginActivity instance,
                                             StringPreference protectPassword) {
        instance.protectPassword = protectPassword;
    }
}
