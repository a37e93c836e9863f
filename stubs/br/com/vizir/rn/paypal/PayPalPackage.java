// Stand-in for the React Native package PayPalPackage (PayPal payments), which is not in this
// project. It serves only the JavaScript UI, which does not run here, so it has no native modules
// or view managers. It is a payment package: an activity result never reports a payment.
package br.com.vizir.rn.paypal;

import com.lanravo.standin.NoModulesPackage;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class PayPalPackage extends NoModulesPackage {
    private final int mPaymentRequestCode;
    private Activity mActivity;

    public PayPalPackage(Activity activity, int paymentRequestCode) {
        mActivity = activity;
        mPaymentRequestCode = paymentRequestCode;
    }

    /**
     * Here a matching result is only logged; the real package passes it on as a payment outcome.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mPaymentRequestCode) {
            Log.i("PayPalPackage", "activity result " + resultCode + ": no payment (stand-in)");
        }
    }

    public void updateContext(Activity activity) {
        mActivity = activity;
    }
}
