/*
 * Stand-in for the payment service's configuration (com.paypal.android.sdk.payments.PayPalConfiguration):
 * it keeps the client id, environment and card setting, and travels in an intent.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class PayPalConfiguration implements Parcelable {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "live";

    private String mClientId;
    private String mEnvironment = ENVIRONMENT_PRODUCTION;
    private boolean mAcceptCreditCards = true;

    public PayPalConfiguration() {
    }

    public PayPalConfiguration clientId(String clientId) {
        mClientId = clientId;
        return this;
    }

    public PayPalConfiguration environment(String environment) {
        mEnvironment = environment;
        return this;
    }

    public PayPalConfiguration acceptCreditCards(boolean acceptCreditCards) {
        mAcceptCreditCards = acceptCreditCards;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mClientId);
        dest.writeString(mEnvironment);
        dest.writeInt(mAcceptCreditCards ? 1 : 0);
    }

    public static final Creator<PayPalConfiguration> CREATOR = new Creator<PayPalConfiguration>() {
        @Override
        public PayPalConfiguration createFromParcel(Parcel source) {
            return new PayPalConfiguration()
                    .clientId(source.readString())
                    .environment(source.readString())
                    .acceptCreditCards(source.readInt() != 0);
        }

        @Override
        public PayPalConfiguration[] newArray(int size) {
            return new PayPalConfiguration[size];
        }
    };
}
