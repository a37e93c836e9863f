package com.lanravo.api;

import com.lanravo.LanravoApplicationDelegate;

import javax.inject.Inject;

/**
 * The ApiClient the Dagger graph hands out: the user, progression and main REST interfaces on the
 * game url, plus the payment client built by ApiTransactions.
 */
public class ApiClientImpl extends ApiCommon implements ApiClient {

  @Inject
  ApiTransactions mApiTransactions;

  /**
   * Builds the API client subcomponent with this client bound in it and fills the fields.
   */
  @Override
  public void inject(LanravoApplicationDelegate.AppComponent component, ApiClient apiClient) {
    // A new subcomponent is built on every call. Building it fills mApiTransactions along with the
    // other injected fields.
    component.apiClientBuilder()
        .clientModule(new ClientModule())
        .apiClient(apiClient)
        .build()
        .inject(this);
  }

  @Override
  public void init() {
    apiSetup(DEFAULT_CLIENT_TYPE);
    initPref();
  }

  @Override
  public void refreshAuth() {
    checkAuth();
  }

  /**
   * The adapters are rebuilt on the game url now stored in the preferences.
   */
  @Override
  public void refreshServerUrl() {
    // Only the adapters are rebuilt; the stored auth is left as it is.
    apiSetup(DEFAULT_CLIENT_TYPE);
  }

  @Override
  public ApiTransactions transactions() {
    // Null until inject has run.
    return mApiTransactions;
  }
}
