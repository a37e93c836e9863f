/*
 * Fills the mLanravoPreferences field of a LanravoManagerImpl for Dagger. Each injectMembers call
 * asks the provider anew and assigns the result directly, so the field must stay visible to this
 * package. create only wraps the provider, and the static injector lets a caller set a value it
 * already has.
 */
package com.lanravo.storage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferencesManagerImpl_LanravoManagerImpl_MembersInjector implements MembersInjector<PreferencesManagerImpl.LanravoManagerImpl> {
  private final Provider<LanravoPreferences> mLanravoPreferencesProvider;

  public PreferencesManagerImpl_LanravoManagerImpl_MembersInjector(Provider<LanravoPreferences> mLanravoPreferencesProvider) {
    this.mLanravoPreferencesProvider = mLanravoPreferencesProvider;
  }

  @Override
  public void injectMembers(PreferencesManagerImpl.LanravoManagerImpl instance) {
    injectMLanravoPreferences(instance, mLanravoPreferencesProvider.get());
  }

  public static MembersInjector<PreferencesManagerImpl.LanravoManagerImpl> create(Provider<LanravoPreferences> mLanravoPreferencesProvider) {
    return new PreferencesManagerImpl_LanravoManagerImpl_MembersInjector(mLanravoPreferencesProvider);
  }

  public static void injectMLanravoPreferences(PreferencesManagerImpl.LanravoManagerImpl instance, LanravoPreferences mLanravoPreferences) {
    instance.mLanravoPreferences = mLanravoPreferences;
  }
}
