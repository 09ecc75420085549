/*
 * Wraps Android APIs that exist only from a given API level in methods marked @RequiresApi.
 * Callers check Build.VERSION.SDK_INT before calling them, as MainActivity does for receiver
 * registration and for the display-cutout mode.
 */
package com.rallalia.ludocafe;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

/* Utility methods for compile-time API differences. */
final class ApiHelper {
    private ApiHelper() {
    }

    public static void noop() {

    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    static public Intent registerReceiver(
            MainActivity context,
            BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // Returns whatever the platform call returns, which for a receiver is the sticky Intent
        // that matches the filter, or null.
        return context.registerReceiver(receiver, filter, flags);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    static public NotificationChannel createNotificationChannel(String id, CharSequence name, int importance){
        return new NotificationChannel(id, name, importance);
    }

    @RequiresApi(Build.VERSION_CODES.P)
    static public void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams attrs, int mode) {
        // This only changes the passed params object; the caller must hand it back through
        // Window.setAttributes for it to take effect, as setFullScreen does.
        attrs.layoutInDisplayCutoutMode = mode;
    }
}
