// Stand-in for Google Play Billing's GetBillingConfigParams: the (empty) request for the stand-in store's billing config.
package com.android.billingclient.api;

public class GetBillingConfigParams {
    private GetBillingConfigParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }
}
