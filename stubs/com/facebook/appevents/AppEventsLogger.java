// Stand-in for the Facebook SDK's AppEventsLogger: no events leave the device; every logged event
// and purchase is logged and kept in memory (AppEventsLogger.loggedEvents) for a run or a test to read.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    /** One logged call: an event (purchaseAmount and currency null) or a purchase (name "purchase"). */
    public static class LoggedEvent {
        public final String name;
        public final Bundle parameters;
        public final BigDecimal purchaseAmount;
        public final Currency currency;

        LoggedEvent(String name, Bundle parameters, BigDecimal purchaseAmount, Currency currency) {
            this.name = name;
            this.parameters = parameters;
            this.purchaseAmount = purchaseAmount;
            this.currency = currency;
        }

        @Override
        public String toString() {
            return name + " " + parameters + (purchaseAmount == null ? "" : " " + purchaseAmount + " " + currency);
        }
    }

    /** Every event and purchase logged by any logger, oldest first. */
    public static final List<LoggedEvent> loggedEvents = new ArrayList<>();

    private AppEventsLogger() {
    }

    /**
     * The context is ignored here, and every logger adds to the one static list.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(new LoggedEvent(eventName, parameters == null ? new Bundle() : new Bundle(parameters), null, null));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        record(new LoggedEvent("purchase", parameters == null ? new Bundle() : new Bundle(parameters), purchaseAmount, currency));
    }

    private static void record(LoggedEvent event) {
        loggedEvents.add(event);
        Log.i(TAG, "logged " + event);
    }
}
