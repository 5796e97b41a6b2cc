// Stand-in for Google Play Billing's PurchasesUpdatedListener (not served here): only the members this app calls.
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
