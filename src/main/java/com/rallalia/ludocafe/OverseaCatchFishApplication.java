/*
 * Application subclass that adds nothing to the platform's default startup.
 */
package com.rallalia.ludocafe;

import android.app.Application;

public class OverseaCatchFishApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
