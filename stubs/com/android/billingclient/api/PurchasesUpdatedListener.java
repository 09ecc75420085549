// Stand-in for Google Play Billing's PurchasesUpdatedListener: receives how a purchase flow of the stand-in store ended.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
