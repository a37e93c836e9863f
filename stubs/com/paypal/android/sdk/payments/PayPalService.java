/*
 * Stand-in for the payment service's background service (com.paypal.android.sdk.payments.PayPalService).
 * There is no payment service here: it takes its configuration and does nothing, and never
 * reports a payment.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {
    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
