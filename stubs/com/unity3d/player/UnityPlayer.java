// Stand-in for the Unity engine's UnityPlayer: an empty view that keeps the engine's state (paused,
// focus, last intent, last events, low-memory count) in fields a test can read, and prints and keeps
// every UnitySendMessage call in sentMessages so a run or a test can read (and clear) what the engine received.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    /** Each message the engine received, as {object, method, message}, oldest first. */
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    public boolean paused;
    public boolean destroyed;
    public boolean windowFocused;
    public int lowMemoryCount;
    public Configuration lastConfiguration;
    public Intent lastIntent;
    public KeyEvent lastKeyEvent;
    public MotionEvent lastMotionEvent;

    /**
     * The lifecycle callbacks are never called here, unlike Unity, which reports unload and quit
     * through them.
     */
    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(activity);
    }

    public static void UnitySendMessage(String obj, String method, String message) {
        System.out.println("UnitySendMessage " + obj + "." + method + ": " + message);
        sentMessages.add(new String[]{obj, method, message});
    }

    public boolean injectEvent(KeyEvent event) {
        lastKeyEvent = event;
        return true;
    }

    public boolean injectEvent(MotionEvent event) {
        lastMotionEvent = event;
        return true;
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        destroyed = true;
    }

    public void lowMemory() {
        lowMemoryCount++;
    }

    public void configurationChanged(Configuration newConfig) {
        lastConfiguration = newConfig;
    }

    public void windowFocusChanged(boolean hasFocus) {
        windowFocused = hasFocus;
    }

    public void newIntent(Intent intent) {
        lastIntent = intent;
    }
}
