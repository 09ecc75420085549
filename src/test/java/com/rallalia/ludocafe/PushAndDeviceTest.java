/*
 * Covers push message handling, local account storage, phone contacts, permission checks, music
 * scanning and the package install receiver. A SQLite-backed ContentProvider is registered under
 * the contacts and media authorities, so the app's queries run against in-memory tables each test
 * fills. Static fields of MyFirebaseMessagingService and NotificationUtil are reset by reflection
 * before tests, and the service's fields again after them. Push tests call the service directly,
 * then launch MainActivity with the notification's tap intent and check what the engine is told.
 */
package com.rallalia.ludocafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.rallalia.ludocafe.services.MyFirebaseMessagingService;
import com.rallalia.ludocafe.utils.HttpUtil;
import com.rallalia.ludocafe.utils.NotificationUtil;
import com.rallalia.ludocafe.utils.Tools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

public class PushAndDeviceTest extends AppTestBase {
    /**
     * Shorthands passed as grant results to onRequestPermissionsResult.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED, DENIED = PackageManager.PERMISSION_DENIED;

    /** Phone rows and audio rows queried with the app's own projection and selection. */
    public static class Db extends ContentProvider {
        /**
         * Recreated in resetStatics before every test. query reads it directly, so it must be set
         * before any provider query runs.
         */
        static SQLiteDatabase db;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // URIs under the media authority read the audio table and all other URIs the phone
            // table. The URI path is ignored, and the caller's projection, selection, arguments
            // and sort order pass straight through.
            return db.query(MediaStore.AUTHORITY.equals(u.getAuthority()) ? "audio" : "phone", p, s, a, null, null, o);
        }
        @Override public String getType(Uri u) { return null; }
        /**
         * The write methods do nothing, since the tests only read through this provider.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private NotificationManager nm;

    /**
     * Runs both before and after each test, so the service's static notification manager and list
     * never carry over into another test.
     */
    @Before
    @After
    public void resetPushService() throws Exception {
        setStatic(MyFirebaseMessagingService.class, "mNotificationManager", null);
        setStatic(MyFirebaseMessagingService.class, "notifyList", null);
    }

    @Before
    public void resetStatics() throws Exception {
        setStatic(NotificationUtil.class, "launchParams", null);
        // The token starts empty, so the systemInfo check can only see a token set during the
        // test.
        setStatic(NotificationUtil.class, "pushToken", "");
        nm = app.getSystemService(NotificationManager.class);
        // create(null) opens an in-memory database. The column names are the ones the app queries
        // by.
        Db.db = SQLiteDatabase.create(null);
        Db.db.execSQL("CREATE TABLE phone(display_name, data1)");
        Db.db.execSQL("CREATE TABLE audio(title, _data, artist, duration INTEGER, is_music INTEGER)");
        // One provider class serves both authorities, and query tells them apart by authority.
        Robolectric.setupContentProvider(Db.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Db.class, MediaStore.AUTHORITY);
    }

    private static MyFirebaseMessagingService service() {
        // Builds and creates a new service instance each time.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private Notification posted(String title) {
        // Finds a posted notification by its title extra, or returns null if none has it.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    private static Intent tap(Notification n) {
        // The intent held by the notification's PendingIntent, that is, what tapping it would
        // launch.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private void launchWith(Intent intent) throws Exception {
        // Replaces the inherited controller and activity, so later send and reply calls go to this
        // activity.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    private void permissionResult(String[] permissions, int... results) throws Exception {
        // Answers the latest permission request with its own request code, so the result reaches
        // the pending call that asked.
        PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(req.requestCode, permissions, results);
        settle();
    }

    @Test
    public void pushTokenKeptAndDataMessageTapGivesLaunchParamsOnce() throws Exception {
        MyFirebaseMessagingService service = service();
        // The token given here is checked at the end of this test through the systemInfo reply.
        service.onNewToken("tok-9");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3x3 PNG is served at /pic, so the downloaded picture's width can be checked as 3.
        Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        answers.put("/pic", png.toByteArray());
        // The data field is itself a JSON string with escaped quotes holding roomId 7, nested
        // inside the outer payload.
        String content = "{\"title\":\"Ann\",\"body\":\"Play?\",\"data\":\"{\\\"roomId\\\":7}\",\"pictureUrl\":\""
                + HttpUtil.httpUrlRoot + "pic\",\"notificationId\":\"n5\",\"msgType\":\"friend\"}";
        service.onMessageReceived(new RemoteMessage("s", Collections.singletonMap("data", content), null));
        settle();
        // Receiving the message reports its notificationId and msgType to the server.
        assertTrue(requests.contains("/notification/receiveMessage.do?notificationId=n5&msgType=friend"));
        Notification n = posted("Ann");
        assertEquals(3, ((Bitmap) n.extras.get(Notification.EXTRA_PICTURE)).getWidth());
        Intent tap = tap(n);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the whole raw payload as notificationData.
        assertEquals(content, tap.getStringExtra("notificationData"));
        // An unrelated notification is posted so the test can check that launching removes only
        // the tapped push notification.
        nm.notify("other", 1, new NotificationCompat.Builder(app, "c").setSmallIcon(R.drawable.ic_icon).build());

        launchWith(tap);
        // Launching from the tap reports the click and cancels the push notification, leaving only
        // the other one.
        assertTrue(requests.contains("/notification/clickMessage.do?notificationId=n5&msgType=friend"));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertNotNull(shadowOf(nm).getNotification("other", 1));
        send("friendOfflineInfo", new JSONObject());
        // The launch params come back as a JSON string in value, with roomId from the nested data
        // and isPause 0.
        JSONObject params = new JSONObject(reply("friendOfflineInfo").getString("value"));
        assertEquals(7, params.getInt("roomId"));
        assertEquals(0, params.getInt("isPause"));
        // After one pause and resume, the reply no longer carries value but msg 6000_.
        controller.pause().resume();
        send("friendOfflineInfo", new JSONObject());
        assertEquals("6000_", reply("friendOfflineInfo").getString("msg"));
        send("systemInfo", new JSONObject());
        assertEquals("tok-9", reply("systemInfo").getString("pushToken"));
    }

    @Test
    public void notificationPayloadShowsItsTextAndBrokenImageFallsBackToDefaultPicture() throws Exception {
        MyFirebaseMessagingService service = service();
        // A notification with no image is posted with its title and text and no picture.
        service.onMessageReceived(new RemoteMessage("s", null, new RemoteMessage.Notification("Hi", "Body", null)));
        // An unparseable image URI still gives a posted notification that has a picture.
        service.onMessageReceived(new RemoteMessage("s", null,
                new RemoteMessage.Notification("Pic", "Look", Uri.parse("https://[bad"))));

        // A data map without a data key posts nothing, so only the two notifications above exist.
        service.onMessageReceived(new RemoteMessage("s", Collections.singletonMap("text", "no payload"), null));
        assertEquals(2, shadowOf(nm).size());

        Notification plain = posted("Hi");
        assertEquals("Body", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));
        // For notification payloads the tap data is built from the notification's fields. body is
        // kept; msgType is absent without an image and is manager with one; pictureUrl keeps the
        // raw text.
        JSONObject plainData = new JSONObject(tap(plain).getStringExtra("notificationData"));
        assertEquals("Body", plainData.getString("body"));
        assertFalse(plainData.has("msgType"));

        Notification pic = posted("Pic");
        assertNotNull(pic.extras.get(Notification.EXTRA_PICTURE));
        JSONObject picData = new JSONObject(tap(pic).getStringExtra("notificationData"));
        assertEquals("manager", picData.getString("msgType"));
        assertEquals("https://[bad", picData.getString("pictureUrl"));
    }

    @Test
    public void saveLocalAccountThenReadItBack() throws Exception {
        launch();
        // Type 0 saves the phone number and token; type 1 reads them back with isUseCache set to
        // 1.
        send("saveLocalAccount", new JSONObject("{\"accountType\":\"0\",\"phoneNum\":\"5550123\",\"autoToken\":\"tok-t1\"}"));
        send("saveLocalAccount", new JSONObject().put("accountType", "1"));
        JSONObject saved = reply("saveLocalAccount");
        assertEquals("5550123", saved.getString("phoneNum"));
        assertEquals("tok-t1", saved.getString("autoToken"));
        assertEquals("1", saved.getString("isUseCache"));
        // Neither the phone number nor the token may appear in any log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("5550123") || l.msg.contains("tok-t1")));
    }

    @Test
    public void localAccountMergesClearsAndSkipsBadStoredData() throws Exception {
        launch();
        // Seeds the stored file so the save has something to merge with. A type 0 save with only
        // autoToken keeps the stored phoneNum, replaces the token with t2 and adds isUseCache 1,
        // in that key order.
        Tools.writeSdcard("phoneNumAccount.txt", "{\"phoneNum\":\"555\",\"autoToken\":\"t1\"}");
        send("saveLocalAccount", new JSONObject("{\"accountType\":\"0\",\"autoToken\":\"t2\"}"));
        assertEquals("{\"phoneNum\":\"555\",\"autoToken\":\"t2\",\"isUseCache\":\"1\"}", Tools.readSdcard("phoneNumAccount.txt"));

        // isUseCache 0 clears the stored file to an empty string.
        send("saveLocalAccount", new JSONObject("{\"accountType\":\"0\",\"isUseCache\":\"0\"}"));
        assertEquals("", Tools.readSdcard("phoneNumAccount.txt"));

        Tools.writeSdcard("phoneNumAccount.txt", "{\"phoneNum\":\"555\"}");
        // The stored data has no autoToken, and a save carrying phoneNum without autoToken leaves
        // the file as it was, still holding 555.
        send("saveLocalAccount", new JSONObject("{\"accountType\":\"0\",\"phoneNum\":\"777\"}"));
        assertEquals("{\"phoneNum\":\"555\"}", Tools.readSdcard("phoneNumAccount.txt"));
        // Stored text that isn't JSON reads back as an empty object.
        Tools.writeSdcard("phoneNumAccount.txt", "not json");
        send("saveLocalAccount", new JSONObject().put("accountType", "1"));
        assertEquals(0, reply("saveLocalAccount").length());
    }

    @Test
    public void phoneContactsAreGroupedByNameOnceReadContactsIsAnswered() throws Exception {
        // Two rows share a name, so their numbers are grouped under one key in insert order, 111
        // then 333.
        Db.db.execSQL("INSERT INTO phone VALUES ('Ann','111'),('Bob','222'),('Ann','333')");
        launch();
        String[] contacts = {Manifest.permission.READ_CONTACTS};
        send("getPhoneContacts", new JSONObject());
        // Without the permission the call only requests READ_CONTACTS and sends no reply yet.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(reply("getPhoneContacts"));

        // The grant is set on the app before the result arrives, so a permission check inside the
        // handler also passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        permissionResult(contacts, GRANTED);
        JSONObject data = reply("getPhoneContacts");
        assertEquals(0, data.getInt("ret"));
        assertEquals("[\"111\",\"333\"]", data.getJSONObject("contacts").getJSONArray("Ann").toString());
        assertEquals("222", data.getJSONObject("contacts").getJSONArray("Bob").getString(0));
        // Contact names must not be logged.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("Bob")));

        // A denied result is answered with ret -1.
        permissionResult(contacts, DENIED);
        assertEquals(-1, reply("getPhoneContacts").getInt("ret"));
    }

    @Test
    public void permissionsAreCheckedAndRequestedPerCodeAndUnknownCodeIsAnError() throws Exception {
        launch();
        // Granting only RECORD_AUDIO makes type 1 true and type 3 false in the keyed reply.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        send("hasPermission", new JSONObject().put("permissionTypes", new JSONArray("[1,3]")));
        JSONObject has = reply("hasPermission");
        assertTrue(has.getBoolean("1"));
        assertFalse(has.getBoolean("3"));

        send("hasPermission", new JSONObject().put("permissionTypes", new JSONArray("[1,9]")));
        // One unknown type fails the whole reply with a msg naming it, rather than giving per-type
        // results.
        assertEquals("parse fail permissionType: 9", reply("hasPermission").getString("msg"));

        send("reqPermission", new JSONObject().put("permissionTypes", new JSONArray("[2,3]")));
        // Types 2 and 3 request READ_MEDIA_AUDIO and CAMERA in list order, and the grant results
        // map back to per-type booleans.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, asked[0]);
        assertEquals(Manifest.permission.CAMERA, asked[1]);
        permissionResult(asked, GRANTED, DENIED);
        JSONObject req = reply("reqPermission");
        assertTrue(req.getBoolean("2"));
        assertFalse(req.getBoolean("3"));
    }

    @Test
    public void musicScanListsMusicFilesOfTheKnownFormatsOnly() throws Exception {
        // Three rows: a music mp3, a music ogg and a non-music m4a. Scan type 1 must return only
        // the mp3 row, so the ogg file and rows with is_music 0 are dropped.
        Db.db.execSQL("INSERT INTO audio VALUES ('Song','/m/a.mp3','Ann',1000,1),"
                + "('Ring','/m/r.ogg','Bob',10,1),('Memo','/m/v.m4a','Cy',20,0)");
        launch();
        send("scanAllTypeFile", new JSONObject().put("scanType", 1));
        JSONArray infos = reply("scanAllTypeFile").getJSONArray("infos");
        assertEquals(1, infos.length());
        JSONObject song = infos.getJSONObject(0);
        assertEquals("Song", song.getString("title"));
        assertEquals("/m/a.mp3", song.getString("filePath"));
        assertEquals("Ann", song.getString("artist"));
        assertEquals(1000, song.getLong("duration"));

        // Scan type 2 finds nothing among these rows.
        send("scanAllTypeFile", new JSONObject().put("scanType", 2));
        assertEquals(0, reply("scanAllTypeFile").getJSONArray("infos").length());
    }

    @Test
    public void registeredApkInstallReceiverLogsPackageAddedRemovedReplaced() throws Exception {
        // Four package actions are broadcast, and CHANGED logs nothing. That leaves three info
        // logs in send order, with ADDED shown as app_install.
        new ApkInstallReceiver().register(app);
        for (String action : new String[]{Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED,
                Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_CHANGED}) {
            app.sendBroadcast(new Intent(action, Uri.parse("package:com.x")));
        }
        settle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("info");
        assertEquals(3, logs.size());
        assertEquals("type:app_install,packageName:com.x", logs.get(0).msg);
        assertEquals("type:removed,packageName:com.x", logs.get(1).msg);
        assertEquals("type:replaced,packageName:com.x", logs.get(2).msg);
    }
}
