/*
 * Drives a launched MainActivity with engine messages through JavaBridge, then checks the answers
 * collected in UnityPlayer.sentMessages and the Android effects Robolectric records: clipboard,
 * started intents, permission requests and files. AppTestBase gives each test a fresh activity and
 * a local game server. reply and engineMsg return the newest matching message, so a test that
 * sends the same message twice reads only the latest answer.
 */
package com.rallalia.ludocafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.rallalia.ludocafe.utils.Tools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class EngineMessagesTest extends AppTestBase {
    /**
     * choosePhoto is expected to ask for exactly this one permission.
     */
    private static final String IMAGES = Manifest.permission.READ_MEDIA_IMAGES;

    @Before
    public void start() throws Exception {
        launch();
        // Runs after launch because the directory comes from the activity; with the file gone, the
        // first init answers an empty guest account.
        new File(activity.getExternalFilesDir(null), "guestAccount.txt").delete();
        // Drops anything queued during launch, so getNextStartedActivity returns only what a
        // message started.
        shadowOf(activity).clearNextStartedActivities();
    }

    /**
     * send adds callbackfun to this object, so each call needs a fresh one.
     */
    private static JSONObject data(String key, Object value) throws Exception {
        return new JSONObject().put(key, value);
    }

    @Test
    public void guestUpdateKeepsAccountForInitInAFile() throws Exception {
        send("init", new JSONObject());
        // With no stored file, init answers "" rather than leaving the key out.
        assertEquals("", reply("init").getString("guestAccount"));
        send("guestUpdate", data("guestAccount", "guest_42"));
        send("init", new JSONObject());
        assertEquals("guest_42", reply("init").getString("guestAccount"));
        File file = new File(activity.getExternalFilesDir(null), "guestAccount.txt");
        // The file holds the bare account text with no JSON around it.
        assertEquals("guest_42", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void setclipboardCopiesText() throws Exception {
        send("setclipboard", data("text", "ROOM-7731"));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("ROOM-7731", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void systemInfoAnswersDeviceFacts() throws Exception {
        send("systemInfo", new JSONObject());
        JSONObject info = reply("systemInfo");
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.BRAND, info.getString("brand"));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                info.getString("apkVersion"));
        assertEquals(Tools.gaId, info.getString("gaId"));
        assertFalse(info.getString("language").isEmpty());
        // Only presence is checked, because these values depend on the environment.
        assertTrue(info.has("osVersion") && info.has("pushToken"));
    }

    @Test
    public void openWebViewsUrl() throws Exception {
        send("openWeb", data("url", "http://127.0.0.1/help?id=3"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/help?id=3"), intent.getData());
    }

    @Test
    public void checkInstallAppTellsInstalledFromMissing() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering the package in the shadow package manager is what makes the check find it;
        // the second name is never installed, so it answers false.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        send("checkInstallApp", data("appName", "com.whatsapp"));
        assertEquals("com.whatsapp", reply("checkInstallApp").getString("name"));
        // reply is read again, so it still returns the last checkInstallApp answer.
        assertTrue(reply("checkInstallApp").getBoolean("isInstall"));
        send("checkInstallApp", data("appName", "org.telegram.messenger"));
        assertFalse(reply("checkInstallApp").getBoolean("isInstall"));
    }

    @Test
    public void choosePhotoAsksPermissionThenPicksOrFails() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        shadowOf(app).denyPermissions(IMAGES);
        send("choosePhoto", new JSONObject());
        PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(10086, request.requestCode);
        assertEquals(Arrays.asList(IMAGES), Arrays.asList(request.requestedPermissions));
        // While the permission is denied, the message also starts one activity for result under
        // the same code 10086; the null that follows shows there is only one.
        assertEquals(10086, shadow.getNextStartedActivityForResult().requestCode);
        assertNull(shadow.getNextStartedActivityForResult());
        // A denied result delivered to the callback answers ret -1.
        activity.onRequestPermissionsResult(10086, new String[]{IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(-1, reply("choosePhoto").getInt("ret"));

        activity.onRequestPermissionsResult(10086, new String[]{IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant delivered through the callback starts the picker; settle lets the posted work
        // run before the picker is read.
        settle();
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(-1, reply("choosePhoto").getInt("ret"));

        // With the permission already granted, the send starts the picker without asking first.
        shadowOf(app).grantPermissions(IMAGES);
        send("choosePhoto", new JSONObject());
        picker = shadow.getNextStartedActivityForResult().intent;
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "table.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting into MediaStore yields a content Uri for the picker result to carry back.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(0, reply("choosePhoto").getInt("ret"));
        // The pattern allows text between "table" and ".jpg", so a suffix added to the copied file
        // still matches.
        assertTrue(reply("choosePhoto").getString("photoPath").matches(".*/Pictures/table.*\\.jpg"));
    }

    @Test
    public void netStateFollowsConnectivity() throws Exception {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        net(cm, NetworkCapabilities.TRANSPORT_WIFI);
        send("getNetState", new JSONObject());
        // Wi-Fi answers "1".
        assertEquals("1", engineMsg("phoneNetState"));

        net(cm, NetworkCapabilities.TRANSPORT_CELLULAR);
        // Cellular with a connectivity broadcast pushes "2" with no engine request, and
        // csharpGetNetState answers under its own name.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals("2", engineMsg("phoneNetState"));
        send("csharpGetNetState", new JSONObject());
        assertEquals("2", engineMsg("csharpGetNetState"));

        // With no transports at all, the state is "0".
        net(cm);
        send("getNetState", new JSONObject());
        assertEquals("0", engineMsg("phoneNetState"));
    }

    /**
     * Builds capabilities holding only the given transports and sets them on the active network;
     * an empty list leaves none.
     */
    private static void net(ConnectivityManager cm, int... transports) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int t : transports) {
            shadowOf(caps).addTransportType(t);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void openSettingAnswersAtOnceOrAfterNotificationPermission() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationsEnabled(true);
        send("openSetting", new JSONObject());
        assertEquals(0, reply("openSetting").getInt("ret"));
        // With notifications on, openSetting answers 0 at once and asks for no permission.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(nm).setNotificationsEnabled(false);
        // Clearing is needed so the null below shows that no answer came yet; otherwise the first
        // answer would still be found.
        UnityPlayer.sentMessages.clear();
        send("openSetting", new JSONObject());
        assertNull(reply("openSetting"));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The notification permission uses code 10087, unlike choosePhoto's 10086.
        assertEquals(10087, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        String[] perms = request.requestedPermissions;
        activity.onRequestPermissionsResult(10087, perms, new int[]{PackageManager.PERMISSION_DENIED});
        // Each result delivered to the callback answers again: denied gives -1 and granted gives
        // 0.
        assertEquals(-1, reply("openSetting").getInt("ret"));
        activity.onRequestPermissionsResult(10087, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, reply("openSetting").getInt("ret"));
    }
}
