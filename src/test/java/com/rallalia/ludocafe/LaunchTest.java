/*
 * Drives MainActivity through launch, lifecycle, deep-link and APK-update flows using the
 * inherited launch, send, reply, settle and engineMsg helpers. Each test starts with launch(),
 * feeds engine messages through send, and then checks one of four things: replies, recorded server
 * request strings, Robolectric shadows of started intents and receivers, or what reached
 * UnityPlayer. UnityPlayer.sentMessages is static and shared, so tests clear it before a phase
 * whose output they want to read on its own. deepLinkSent and engineMsg scan that list by message
 * type.
 */
package com.rallalia.ludocafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rallalia.ludocafe.platforms.JF2GooglePlay;
import com.rallalia.ludocafe.receiver.NetWorkStateReceiver;
import com.rallalia.ludocafe.utils.ApkUpdateUtil;
import com.rallalia.ludocafe.utils.HttpUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class LaunchTest extends AppTestBase {
    @Test
    public void launcherShowsSplashOverUnityAndReportsPreLogin() throws Exception {
        launch();
        // The Unity view's parent is the root layout. UnityPlayer must be the bottom child and the
        // splash ImageView the last, topmost child, so the splash covers the game until it is
        // hidden.
        FrameLayout root = (FrameLayout) activity.GetUnity().getParent();
        assertTrue(root.getChildAt(0) instanceof UnityPlayer);
        ImageView splash = (ImageView) root.getChildAt(root.getChildCount() - 1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertTrue(activity.getPlatform() instanceof JF2GooglePlay);
        // Two stage reports are expected from launch alone, before any engine message. They are
        // matched as substrings of the recorded request strings.
        assertTrue(requests.stream().anyMatch(r -> r.contains("preStageId=40000")));
        assertTrue(requests.stream().anyMatch(r -> r.contains("preStageId=40001")));

        // report_addRes passes its code on as a further preStageId report, so 40123 must appear in
        // a request.
        send("report_addRes", new JSONObject().put("code", 40123));
        assertTrue(requests.stream().anyMatch(r -> r.contains("preStageId=40123")));
        send("hideSplash", new JSONObject());
        // hideSplash leaves the splash INVISIBLE rather than GONE, so the view keeps its place in
        // the layout.
        assertEquals(View.INVISIBLE, splash.getVisibility());
    }

    @Test
    public void lifecycleReachesUnityAndNetworkReceiver() throws Exception {
        launch();
        UnityPlayer unity = activity.GetUnity();
        // The network receiver follows the resumed state: it is registered after launch,
        // unregistered on pause and registered again on resume.
        assertTrue(hasNetReceiver());
        controller.pause();
        assertTrue(unity.paused);
        assertFalse(hasNetReceiver());
        // Sleeping 120 ms makes the pause last at least 100 ms, which is the lower bound checked
        // below on the resume message's time.
        Thread.sleep(120);
        // Cleared so that the first message after resume, read from index 0, is the one carrying
        // the pause length.
        UnityPlayer.sentMessages.clear();
        controller.resume();
        settle();
        assertFalse(unity.paused);
        assertTrue(hasNetReceiver());
        assertEquals(2, activity.getIsOnPause());
        // Each sent message is an array whose third element is the JSON payload. The pause length
        // sits under data.time and must lie between 100 and 60000.
        long time = new JSONObject(UnityPlayer.sentMessages.get(0)[2]).getJSONObject("data").getLong("time");
        assertTrue(time >= 100 && time < 60000);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is reported as handled and the activity does not finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(activity.isFinishing());
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        // Key, touch, focus, low-memory and new-intent events must each be forwarded to the same
        // UnityPlayer, checked through the last value it recorded.
        activity.dispatchKeyEvent(key);
        assertEquals(key, unity.lastKeyEvent);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        activity.onTouchEvent(touch);
        assertEquals(touch, unity.lastMotionEvent);
        activity.onWindowFocusChanged(false);
        assertFalse(unity.windowFocused);
        activity.onLowMemory();
        assertEquals(1, unity.lowMemoryCount);
        Intent intent = new Intent("again");
        controller.newIntent(intent);
        assertEquals(intent, unity.lastIntent);

        // After recreate the controller holds a new activity, and getInstance must return that new
        // one, not the old.
        controller.recreate();
        assertNotSame(activity, controller.get());
        assertSame(controller.get(), MainActivity.getInstance());
    }

    private boolean hasNetReceiver() {
        // True only for a NetWorkStateReceiver whose filter has the connectivity action; other
        // receivers or filters don't count.
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof NetWorkStateReceiver
                        && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void deepLinkWaitsForInitThenReachesUnityOnce() throws Exception {
        launch();
        // Before init the link only starts MainActivity again, and no handleDeepLinkParams message
        // may reach the engine yet.
        openDeepLink("ludocafe://open?deep_link_value=room42&deepLinkParams=");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(deepLinkSent());

        // Once init is handled, the reply reports googlePay and apkVersion 1.0 and the held link
        // is delivered. Its empty deepLinkParams falls back to deep_link_value, giving room42.
        send("init", new JSONObject());
        JSONObject init = reply("init");
        assertTrue(init.getBoolean("googlePay"));
        assertEquals("1.0", init.getString("apkVersion"));
        assertTrue(activity.isInit());
        assertEquals("room42", deepLinkSent());

        UnityPlayer.sentMessages.clear();
        // With both parameters set, deepLinkParams wins, so the query is first, not second.
        // Clearing the list beforehand keeps the earlier message from matching.
        openDeepLink("ludocafe://open?deepLinkParams=first&deep_link_value=second");
        assertEquals("first", deepLinkSent());
    }

    private void openDeepLink(String link) {
        // Builds DeepLinkActivity with a VIEW intent for the link and runs only its create step.
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create();
    }

    private static String deepLinkSent() throws Exception {
        for (String[] m : UnityPlayer.sentMessages) {
            JSONObject json = new JSONObject(m[2]);
            // Messages with no data object give null here, so they are skipped. The first match
            // returns its data.query, and none gives null.
            if ("handleDeepLinkParams".equals(json.optJSONObject("data") == null ? null : json.getJSONObject("data").optString("msgType"))) {
                return json.getJSONObject("data").getString("query");
            }
        }
        return null;
    }

    @Test
    public void updateApkDownloadsThenStartsInstall() throws Exception {
        launch();
        // Install permission is granted beforehand so updateApk can go straight from download to
        // install.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Registers 4096 zero bytes as the answer for /game.apk.
        answers.put("/game.apk", new byte[4096]);
        send("updateApk", new JSONObject().put("url", HttpUtil.getHttpUrlRoot() + "game.apk"));
        Intent install = null;
        // The download runs in the background, so this settles up to 100 times until an install
        // intent has been started.
        for (int i = 0; i < 100 && install == null; i++) {
            settle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is passed through the app's file provider authority, not as a plain file
        // URI.
        assertEquals("com.rallalia.ludocafe.fileprovider", install.getData().getAuthority());
        // The progress message begins with the byte count, 4096, then a dash.
        assertTrue(engineMsg("DownloadProgress").startsWith("4096-"));
        // The file saved under ApkUpdateUtil.fileName in the external files directory must hold
        // exactly the 4096 bytes.
        assertEquals(4096, Files.size(new File(activity.getExternalFilesDir(null), ApkUpdateUtil.fileName).toPath()));
    }

    @Test
    public void installPermissionAnswersAtOnceOrAfterSettings() throws Exception {
        launch();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        send("csharpGetInstallPermission", new JSONObject());
        // With the permission already granted, the answer 1 comes at once.
        assertEquals("1", engineMsg("csharpInstallPermission"));

        UnityPlayer.sentMessages.clear();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        send("csharpGetInstallPermission", new JSONObject());
        // Without the permission no answer is sent yet; the unknown-sources settings screen is
        // opened for a result instead.
        assertNull(engineMsg("csharpInstallPermission"));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The result code is ignored, since the answer follows the permission state on return.
        // Both results are RESULT_CANCELED, yet the first gives 0 while still denied and the
        // second gives 1 once granted.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("0", engineMsg("csharpInstallPermission"));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("1", engineMsg("csharpInstallPermission"));
    }
}
