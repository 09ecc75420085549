/*
 * Contract for each distribution platform: setup with the main activity, product queries and
 * payment, details of the last order, review, an index page path, and fixed agent and platform
 * ids.
 */
package com.rallalia.ludocafe.platforms;

import com.rallalia.ludocafe.MainActivity;

public interface IPlatform {
    void initPlatform(MainActivity mainActivity);

    boolean isPaySetup();

    String getCurrencyIsoName();

    String getCountryIsoName();

    String getLastOrderId();

    float getLastAmountNum();

    String getLastPayCurrency();

    void openReview();

    String getPlatformIndexPath();

    int getAgentId();

    void querySkuDetail(String json, int queryType);

    void pay(String json);

    void consumeProduct();

    void queryPurchaseData();

    int getPlatformId();

}
