/*
 * Runnable that stores the Activity passed at construction in a private field.
 */
package com.rallalia.ludocafe.thread.runnable;

import android.app.Activity;

public class AdPauseRunnable implements Runnable{
    private Activity activity;

    public AdPauseRunnable(Activity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
    }
}
