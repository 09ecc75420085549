// Stand-in for Google Play Billing's BillingClient: an in-memory, process-wide store that answers unpaid unless a test's own call sets the next flow to pay.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Unlike the Play library, it reaches no Play Store service. Products, purchases and flags are
 * static, shared by every client and kept until resetTestStore.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    // The store: products a test added, purchases not yet consumed (by token), and whether the next flow pays.
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private static boolean nextFlowPays = false;
    private static boolean unavailable = false;

    /** Test hook: the store knows this one-time product from now on. */
    public static void addTestProduct(String productId, long priceMicros, String currencyCode, String formattedPrice) {
        products.put(productId, new ProductDetails(productId,
                new ProductDetails.OneTimePurchaseOfferDetails(priceMicros, currencyCode, formattedPrice)));
    }

    /** Test hook: the next billing flow ends paid (true) or canceled (false); cleared after one flow. */
    public static void setNextFlowPays(boolean pays) {
        nextFlowPays = pays;
    }

    /** Test hook: connections answer BILLING_UNAVAILABLE (true) or OK (false). */
    public static void setUnavailable(boolean value) {
        unavailable = value;
    }

    /** Test hook: forget all products and purchases, answer unpaid again, and connect. */
    public static void resetTestStore() {
        products.clear();
        purchases.clear();
        nextFlowPays = false;
        unavailable = false;
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while the Play library needs it to reach the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Builds even when no listener is set and enablePendingPurchases was never called, which
         * the Play library's builder rejects.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // A real store answers later, on the main thread.
    private static void answerLater(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        int code = unavailable ? BillingResponseCode.BILLING_UNAVAILABLE : BillingResponseCode.OK;
        answerLater(() -> stateListener.onBillingSetupFinished(new BillingResult(code, "")));
    }

    /**
     * Answers FEATURE_NOT_SUPPORTED for every feature, where the Play library answers per feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "The stand-in store supports no optional feature: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (ProductType.INAPP.equals(product.productType) && products.containsKey(product.productId)) {
                found.add(products.get(product.productId));
            }
        }
        answerLater(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener responseListener) {
        // The country comes from the device locale, not from the Play account as in the library.
        BillingConfig config = new BillingConfig(java.util.Locale.getDefault().getCountry());
        answerLater(() -> responseListener.onBillingConfigResponse(new BillingResult(BillingResponseCode.OK, ""), config));
    }

    /**
     * Shows no purchase screen and ignores the activity; only setNextFlowPays decides the outcome.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!nextFlowPays) {
            answerLater(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "The stand-in store answers unpaid"), null));
            return new BillingResult(BillingResponseCode.OK, "");
        }
        nextFlowPays = false;
        Purchase purchase;
        try {
            JSONArray productIds = new JSONArray();
            for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
                productIds.put(p.productDetails.getProductId());
            }
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("productId", productIds.optString(0));
            json.put("productIds", productIds);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("purchaseState", 0);
            json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            purchase = new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        purchases.put(purchase.getPurchaseToken(), purchase);
        answerLater(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                Collections.singletonList(purchase)));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = ProductType.INAPP.equals(params.productType)
                ? new ArrayList<>(purchases.values()) : new ArrayList<>();
        answerLater(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.purchaseToken;
        BillingResult result = purchases.remove(token) != null
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No unconsumed purchase has this token");
        answerLater(() -> responseListener.onConsumeResponse(result, token));
    }
}
