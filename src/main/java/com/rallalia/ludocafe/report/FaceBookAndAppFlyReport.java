/*
 * Forwards analytics to both Facebook and AppsFlyer. init must run first, because it stores the
 * activity and creates the Facebook logger that the other two methods use; calling them earlier
 * throws NullPointerException. reportEvent sends an event's map unchanged to AppsFlyer and as
 * strings to Facebook, and onEventCharge logs a purchase with each service.
 */
package com.rallalia.ludocafe.report;

import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.PackageType;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * 渠道上报: every event and purchase goes to both Facebook and AppsFlyer.
 */
public class FaceBookAndAppFlyReport implements IReport {
    private static final String TAG = LogType.TAG.getTypeValue();

    private MainActivity activity;
    private PackageType packageType;
    private AppEventsLogger fbLogger;

    @Override
    public void init(MainActivity activity, PackageType packageType) {
        this.activity = activity;
        this.packageType = packageType;
        fbLogger = AppEventsLogger.newLogger(activity);
        Log.e(TAG, "report init -> " + packageType.getPackageName());
    }

    @Override
    public void reportEvent(String eventName, Map<String, Object> data) {
        Bundle params = new Bundle();
        // Facebook's Bundle receives every value as text, so Integer 3 becomes "3" and a null
        // value becomes "null". AppsFlyer gets the original map with its types.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            params.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        fbLogger.logEvent(eventName, params);
        AppsFlyerLib.getInstance().logEvent(activity, eventName, data);
    }

    @Override
    public void onEventCharge(String orderId, float amount, String currency, String userId) {
        Log.e(TAG, "onEventCharge -> " + orderId + "|" + amount + "|" + currency + "|" + userId);
        // Both services share one try block. If Facebook's call throws, for example on a bad
        // currency code, the AppsFlyer purchase is skipped too and only logged. The amount passes
        // through String.valueOf, so 9.99f becomes BigDecimal 9.99 and not the float's binary
        // expansion.
        try {
            Bundle params = new Bundle();
            params.putString("order_id", orderId);
            params.putString("user_id", userId);
            // Currency.getInstance throws for an empty or unknown code (no payment yet).
            fbLogger.logPurchase(new BigDecimal(String.valueOf(amount)), Currency.getInstance(currency), params);

            Map<String, Object> values = new HashMap<>();
            // AppsFlyer receives the raw float here, not a string.
            values.put("af_revenue", amount);
            values.put("af_currency", currency);
            values.put("af_order_id", orderId);
            values.put("user_id", userId);
            AppsFlyerLib.getInstance().logEvent(activity, "af_purchase", values);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "onEventCharge error");
        }
    }
}
