/*
 * Platform implementation whose action methods all have empty bodies and whose getters all return
 * fixed values.
 */
package com.rallalia.ludocafe.platforms;

import com.rallalia.ludocafe.MainActivity;

public class JF2IDNOfficial implements IPlatform {
    @Override
    public String getLastPayCurrency() {
        // The currency and country getters return empty strings, while getLastOrderId returns
        // null, so callers must handle null there.
        return "";
    }

    @Override
    public String getPlatformIndexPath() {
        // Fixed relative path to this platform's index page.
        return "static/platform/gp/index.html";
    }

    @Override
    public String getCurrencyIsoName() {
        return "";
    }

    @Override
    public String getCountryIsoName() {
        return "";
    }

    @Override
    public void consumeProduct() {
    }

    @Override
    public int getAgentId() {
        // The agent id and platform id are hard-coded constants.
        return 110000004;
    }

    @Override
    public float getLastAmountNum() {
        return 0.0f;
    }

    @Override
    public String getLastOrderId() {
        return null;
    }

    @Override
    public int getPlatformId() {
        return 110000;
    }

    @Override
    public void initPlatform(MainActivity mainActivity) {

    }

    @Override
    public boolean isPaySetup() {
        // isPaySetup reports true regardless of any setup done in initPlatform.
        return true;
    }

    @Override
    public void openReview() {
    }

    @Override
    public void pay(String json) {

    }

    @Override
    public void queryPurchaseData() {

    }

    @Override
    public void querySkuDetail(String json, int queryType) {

    }
}
