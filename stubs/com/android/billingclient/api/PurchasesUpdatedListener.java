/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener (the library is not served): hears
 * how a purchase flow ended; with the stand-in BillingClient always USER_CANCELED and no purchase.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
