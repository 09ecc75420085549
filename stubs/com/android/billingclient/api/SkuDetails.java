// Stand-in for Google Play Billing's SkuDetails: the older product type, only named by the caller's unused flow builder, so it holds nothing.
package com.android.billingclient.api;

public class SkuDetails {
    private SkuDetails() {
    }
}
