// Stand-in for Google Play Billing's ConsumeResponseListener: receives the stand-in store's answer to a consume.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
