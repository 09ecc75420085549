// Stand-in for Google Play Billing's ProductDetailsResponseListener: receives the products the stand-in store knows of those asked for.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
