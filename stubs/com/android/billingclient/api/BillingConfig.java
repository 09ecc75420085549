// Stand-in for Google Play Billing's BillingConfig: the billing country, which the stand-in store takes from the device locale.
package com.android.billingclient.api;

public class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
