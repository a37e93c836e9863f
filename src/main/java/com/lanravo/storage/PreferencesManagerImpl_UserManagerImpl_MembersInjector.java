/*
 * Dagger members injector that sets UserManagerImpl's mUserPreferences from a
 * LanravoUserPreferences provider. The value is fetched at injection time, not at construction,
 * and written by plain field assignment, so the field needs package visibility.
 * injectMUserPreferences makes the same write without a provider.
 */
package com.lanravo.storage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferencesManagerImpl_UserManagerImpl_MembersInjector implements MembersInjector<PreferencesManagerImpl.UserManagerImpl> {
  private final Provider<LanravoUserPreferences> mUserPreferencesProvider;

  public PreferencesManagerImpl_UserManagerImpl_MembersInjector(Provider<LanravoUserPreferences> mUserPreferencesProvider) {
    this.mUserPreferencesProvider = mUserPreferencesProvider;
  }

  @Override
  public void injectMembers(PreferencesManagerImpl.UserManagerImpl instance) {
    // Whether each call yields a new object or a shared one depends on how the provider is scoped.
    injectMUserPreferences(instance, mUserPreferencesProvider.get());
  }

  public static MembersInjector<PreferencesManagerImpl.UserManagerImpl> create(Provider<LanravoUserPreferences> mUserPreferencesProvider) {
    return new PreferencesManagerImpl_UserManagerImpl_MembersInjector(mUserPreferencesProvider);
  }

  public static void injectMUserPreferences(PreferencesManagerImpl.UserManagerImpl instance, LanravoUserPreferences mUserPreferences) {
    instance.mUserPreferences = mUserPreferences;
  }
}
