package com.lanravo.api;

import javax.inject.Inject;

/**
 * The payment client: the same setup as the main client, on the payment url, with PaymentApi in
 * place of the user and progression interfaces.
 */
public class ApiTransactions extends ApiCommon {

  /**
   * The constructor builds no adapters; refreshServerUrl does that.
   */
  @Inject
  public ApiTransactions() {
  }

  /**
   * Builds (or rebuilds) the adapters on the payment url now stored in the preferences.
   */
  public void refreshServerUrl() {
    apiSetup(TRANSACTION_CLIENT_TYPE);
  }
}
