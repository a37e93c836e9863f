package com.lanravo.api;

/**
 * Retrofit interface for the payment server (getLanravoPaymentUrl). No endpoint of it is called.
 */
public interface PaymentApi {
}
