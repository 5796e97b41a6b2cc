// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (not served here): only the members this app calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
