/*
 * Dagger members injector for LocationListActivity. It holds eleven providers and, in
 * injectMembers, takes one value from each and writes it into the activity. The first nine values
 * go to base-activity fields through the static helpers of BasePetitionActivity_MembersInjector.
 * The last two then set this class's own lanromexApiService and authenticationHeaderPreference,
 * after all the base fields. create builds an instance, taking its arguments in the same order as
 * the constructor.
 */
package com.lanromex.petition.activities;

import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Each injectMembers call asks every provider again; whether two activities share a value depends
 * on the provider's scope.
 */
public final class LocationListActivity_MembersInjector implements MembersInjector<LocationListActivity> {

    private final Provider<LanromexApiInterface> lanromexApiServiceProvider;
    private final Provider<StringPreference> oAuthTokenPrefProvider;
    /**
     * Fills the base activity's header preference; the second provider of the same type fills the
     * one declared in LocationListActivity.
     */
    private final Provider<StringPreference> authenticationHeaderPreferenceProvider;
    private final Provider<StringPreference> oAuthTokenPreferenceProvider;
    private final Provider<StringPreference> passPrefProvider;
    private final Provider<StringPreference> userPrefProvider;
    private final Provider<StringPreference> loginTimeProvider;
    private final Provider<IntPreference> scriptIdProvider;
    private final Provider<StringPreference> scriptNameProvider;
    /**
     * This is a second provider of the same type as lanromexApiServiceProvider. It fills the
     * field declared in this class, which hides the base class field with the same name.
     */
    private final Provider<LanromexApiInterface> lanromexApiServiceProvider2;
    private final Provider<StringPreference> authenticationHeaderPreferenceProvider2;


    /**
     * Five parameters share the type StringPreference, so swapping two of them in a caller still
     * compiles but injects the wrong preference.
     */
    public LocationListActivity_MembersInjector(Provider<LanromexApiInterface> lanromexApiServiceProvider,
                                                Provider<StringPreference> oAuthTokenPrefProvider,
                                                Provider<StringPreference> authenticationHeaderPreferenceProvider,
                                                Provider<StringPreference> oAuthTokenPreferenceProvider,
                                                Provider<StringPreference> passPrefProvider,
                                                Provider<StringPreference> userPrefProvider,
                                                Provider<StringPreference> loginTimeProvider,
                                                Provider<IntPreference> scriptIdProvider,
                                                Provider<StringPreference> scriptNameProvider,
                                                Provider<LanromexApiInterface> lanromexApiServiceProvider2,
                                                Provider<StringPreference> authenticationHeaderPreferenceProvider2) {


        this.lanromexApiServiceProvider = lanromexApiServiceProvider;
        this.oAuthTokenPrefProvider = oAuthTokenPrefProvider;
        this.authenticationHeaderPreferenceProvider = authenticationHeaderPreferenceProvider;
        this.oAuthTokenPreferenceProvider = oAuthTokenPreferenceProvider;
        this.passPrefProvider = passPrefProvider;
        this.userPrefProvider = userPrefProvider;
        this.loginTimeProvider = loginTimeProvider;
        this.scriptIdProvider = scriptIdProvider;
        this.scriptNameProvider = scriptNameProvider;
        this.lanromexApiServiceProvider2 = lanromexApiServiceProvider2;
        this.authenticationHeaderPreferenceProvider2 = authenticationHeaderPreferenceProvider2;
    }

    /**
     * Passes its arguments through in the same order.
     */
    public static MembersInjector<LocationListActivity> create(Provider<LanromexApiInterface> lanromexApiServiceProvider,
                                                               Provider<StringPreference> oAuthTokenPrefProvider,
                                                               Provider<StringPreference> authenticationHeaderPreferenceProvider,
                                                               Provider<StringPreference> oAuthTokenPreferenceProvider,
                                                               Provider<StringPreference> passPrefProvider,
                                                               Provider<StringPreference> userPrefProvider,
                                                               Provider<StringPreference> loginTimeProvider,
                                                               Provider<IntPreference> scriptIdProvider,
                                                               Provider<StringPreference> scriptNameProvider,
                                                               Provider<LanromexApiInterface> lanromexApiServiceProvider2,
                                                               Provider<StringPreference> authenticationHeaderPreferenceProvider2) {

        return new LocationListActivity_MembersInjector(lanromexApiServiceProvider, oAuthTokenPrefProvider,
                authenticationHeaderPreferenceProvider, oAuthTokenPreferenceProvider, passPrefProvider,
                userPrefProvider, loginTimeProvider, scriptIdProvider, scriptNameProvider,
                lanromexApiServiceProvider2, authenticationHeaderPreferenceProvider2);
    }

    @Override
    public void injectMembers(LocationListActivity instance) {
        // Base-class fields are written first, in declaration order of the providers.
        BasePetitionActivity_MembersInjector.injectLanromexApiService(instance, lanromexApiServiceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPref(instance, oAuthTokenPrefProvider.get());
        BasePetitionActivity_MembersInjector.injectAuthenticationHeaderPreference(instance,
                authenticationHeaderPreferenceProvider.get());
        BasePetitionActivity_MembersInjector.injectOAuthTokenPreference(instance, oAuthTokenPreferenceProvider.get());
        BasePetitionActivity_MembersInjector.injectPassPref(instance, passPrefProvider.get());
        BasePetitionActivity_MembersInjector.injectUserPref(instance, userPrefProvider.get());
        BasePetitionActivity_MembersInjector.injectLoginTime(instance, loginTimeProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptId(instance, scriptIdProvider.get());
        BasePetitionActivity_MembersInjector.injectScriptName(instance, scriptNameProvider.get());
        injectLanromexApiService(instance, lanromexApiServiceProvider2.get());
        // Runs last. The helper's parameter is typed LocationListActivity, so it writes the field
        // declared in that class, not the base one.
        injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider2.get());
    }

    public static void injectLanromexApiService(LocationListActivity instance, LanromexApiInterface lanromexApiService) {
        // A direct assignment, which works because the activity declares the field public.
        instance.lanromexApiService = lanromexApiService;
    }



    /**
     * Carries the same qualifier as the field it assigns.
     */
    @AuthenticationHeaderPreference
    public static void injectAuthenticationHeaderPreference(LocationListActivity instance, StringPreference authenticationHeaderPreference) {
        instance.authenticationHeaderPreference = authenticationHeaderPreference;
    }
}
