/*
 * Dagger members injector for DefaultManagerImpl. On each call, injectMembers takes a
 * SharedPreferences from the provider and writes it straight into the instance's field, so that
 * field cannot be private. The static injectMDefaultPreferences makes the same assignment for
 * callers that already hold the value, without going through the provider.
 */
package com.lanravo.storage;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferencesManagerImpl_DefaultManagerImpl_MembersInjector implements MembersInjector<PreferencesManagerImpl.DefaultManagerImpl> {
  private final Provider<SharedPreferences> mDefaultPreferencesProvider;

  public PreferencesManagerImpl_DefaultManagerImpl_MembersInjector(Provider<SharedPreferences> mDefaultPreferencesProvider) {
    this.mDefaultPreferencesProvider = mDefaultPreferencesProvider;
  }

  @Override
  public void injectMembers(PreferencesManagerImpl.DefaultManagerImpl instance) {
    injectMDefaultPreferences(instance, mDefaultPreferencesProvider.get());
  }

  public static MembersInjector<PreferencesManagerImpl.DefaultManagerImpl> create(Provider<SharedPreferences> mDefaultPreferencesProvider) {
    return new PreferencesManagerImpl_DefaultManagerImpl_MembersInjector(mDefaultPreferencesProvider);
  }

  public static void injectMDefaultPreferences(PreferencesManagerImpl.DefaultManagerImpl instance, SharedPreferences mDefaultPreferences) {
    instance.mDefaultPreferences = mDefaultPreferences;
  }
}
