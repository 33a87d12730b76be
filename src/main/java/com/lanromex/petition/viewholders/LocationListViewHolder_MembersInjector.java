/*
 * Dagger members injector that fills LocationListViewHolder's two @Inject fields, the API
 * interface and the authentication-header preference. A caller builds it through create with one
 * provider per field, then calls injectMembers on each holder; each call asks both providers for a
 * value. The static inject methods assign the package-private fields directly and can also be
 * called alone to set one field.
 */
package com.lanromex.petition.viewholders;

import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.petition.api.LanromexApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationListViewHolder_MembersInjector implements MembersInjector<LocationListViewHolder> {
  private final Provider<LanromexApiInterface> lanromexApiServiceProvider;

  private final Provider<StringPreference> authenticationHeaderPreferenceProvider;

  public LocationListViewHolder_MembersInjector(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider) {
    this.lanromexApiServiceProvider = lanromexApiServiceProvider;
    this.authenticationHeaderPreferenceProvider = authenticationHeaderPreferenceProvider;
  }

  public static MembersInjector<LocationListViewHolder> create(
      Provider<LanromexApiInterface> lanromexApiServiceProvider,
      Provider<StringPreference> authenticationHeaderPreferenceProvider) {
    return new LocationListViewHolder_MembersInjector(lanromexApiServiceProvider, authenticationHeaderPreferenceProvider);
  }

  @Override
  public void injectMembers(LocationListViewHolder instance) {
    // The API service is set before the header preference; the two assignments are independent, so
    // their order does not change the result.
    injectLanromexApiService(instance, lanromexApiServiceProvider.get());
    injectAuthenticationHeaderPreference(instance, authenticationHeaderPreferenceProvider.get());
  }

  public static void injectLanromexApiService(LocationListViewHolder instance,
      LanromexApiInterface lanromexApiService) {
    instance.lanromexApiService = lanromexApiService;
  }

  @AuthenticationHeaderPreference
  public static void injectAuthenticationHeaderPreference(
      LocationListViewHolder instance, StringPreference authenticationHeaderPreference) {
    instance.authenticationHeaderPreference = authenticationHeaderPreference;
  }
}
