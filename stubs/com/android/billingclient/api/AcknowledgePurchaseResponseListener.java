/*
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (the library is not
 * served): hears the answer to BillingClient.acknowledgePurchase (always OK here).
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
