/*
 * Dagger members injector that fills the two @Inject fields of LanravoAssetManagerImpl from their
 * providers.
 */
package com.lanravo.storage;

import android.content.Context;

import com.lanravo.util.XmlParseHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanravoAssetManagerImpl_MembersInjector implements MembersInjector<LanravoAssetManagerImpl> {
  private final Provider<Context> mContextProvider;

  private final Provider<XmlParseHelper> mXmlParseHelperProvider;

  public LanravoAssetManagerImpl_MembersInjector(
      Provider<Context> mContextProvider,
      Provider<XmlParseHelper> mXmlParseHelperProvider) {
    this.mContextProvider = mContextProvider;
    this.mXmlParseHelperProvider = mXmlParseHelperProvider;
  }

  @Override
  public void injectMembers(LanravoAssetManagerImpl instance) {
    // Each call takes a value from both providers, so whether instances are shared depends on how
    // those providers are scoped.
    injectMContext(instance, mContextProvider.get());
    injectMXmlParseHelper(instance, mXmlParseHelperProvider.get());
  }

  public static MembersInjector<LanravoAssetManagerImpl> create(
      Provider<Context> mContextProvider,
      Provider<XmlParseHelper> mXmlParseHelperProvider) {
    return new LanravoAssetManagerImpl_MembersInjector(mContextProvider, mXmlParseHelperProvider);
  }

  /**
   * These static setters assign the fields directly, which works only because the fields are not
   * private.
   */
  public static void injectMContext(LanravoAssetManagerImpl instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMXmlParseHelper(LanravoAssetManagerImpl instance, XmlParseHelper mXmlParseHelper) {
    instance.mXmlParseHelper = mXmlParseHelper;
  }
}
