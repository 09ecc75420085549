// Stand-in for the AppsFlyer SDK's AppsFlyerLib: no events leave the device; every logged event is
// logged and kept in memory (AppsFlyerLib.loggedEvents) for a run or a test to read.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";

    /** One logged event with a copy of its values. */
    public static class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }

    /** Every event logged, oldest first. */
    public static final List<LoggedEvent> loggedEvents = new ArrayList<>();

    private static AppsFlyerLib instance;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    private AppsFlyerLib() {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        LoggedEvent event = new LoggedEvent(eventName,
                eventValues == null ? new HashMap<String, Object>() : new HashMap<>(eventValues));
        loggedEvents.add(event);
        Log.i(TAG, "logged " + event);
    }
}
