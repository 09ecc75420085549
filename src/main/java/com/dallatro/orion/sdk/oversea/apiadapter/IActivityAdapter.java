/*
 * Contract a channel adapter implements to receive the host's Application creation and Activity
 * lifecycle callbacks, one method per lifecycle stage.
 */
package com.dallatro.orion.sdk.oversea.apiadapter;

import android.app.Activity;
import android.app.Application;

public interface IActivityAdapter {
    void onApplicationCreate(Application application);
    void onCreate(Activity activity);
    void onStart(Activity activity);
    void onRestart(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onStop(Activity activity);
    void onDestroy(Activity activity);
}
