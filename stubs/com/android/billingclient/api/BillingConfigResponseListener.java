// Stand-in for Google Play Billing's BillingConfigResponseListener: receives the stand-in store's billing config.
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
