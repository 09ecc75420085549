package com.rallalia.ludocafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.rallalia.ludocafe.utils.HttpUtil;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the app as the host does, with the game server on this machine, and reads what the engine received.
 * Each test gets a fresh MainActivity: the app keeps its first instance in a static field.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Path and query of every request the game server got. */
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    /** Body answered for a path (without query); "" for any other. */
    protected final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    protected HttpServer server;
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared so that launch() builds and keeps this test's MainActivity, not one from an
        // earlier test.
        setStatic(MainActivity.class, "_instance", null);
        // These static collections outlive a test. Clearing them lets reply() and engineMsg() see
        // only this test's messages.
        UnityPlayer.sentMessages.clear();
        JavaBridge.returnMsgDic.clear();
        BillingClient.resetTestStore();
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // Looked up by path only, so "/a?x=1" gets the answer set for "/a".
            byte[] body = answers.getOrDefault(exchange.getRequestURI().getPath(), new byte[0]);
            // -1 means no body at all. A length of 0 would mean a chunked body of unknown length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Built from the port the server actually got, and ends with "/".
        HttpUtil.httpUrlRoot = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected void answer(String path, String body) {
        answers.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** MainActivity from the manifest's launcher intent, created, started and resumed. */
    protected MainActivity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() creates, starts and resumes the activity.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Lets background work (server calls, store answers) finish and the main looper run what it posted. */
    protected static void settle() throws InterruptedException {
        // Four rounds of idle plus 50 ms sleep, then a last idle: about 200 ms for background
        // threads. Work that takes longer is not seen.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the engine message to JavaBridge as the engine does, with callbackfun "cb_" + msgtype. */
    protected void send(String msgtype, JSONObject data) throws Exception {
        // This adds callbackfun to the caller's own data object.
        data.put("callbackfun", "cb_" + msgtype);
        JavaBridge.receiveLua(new JSONObject().put("msgtype", msgtype).put("data", data).toString());
        settle();
    }

    /** The data of the last answer to the callback of msgtype, or null when none came. */
    protected static JSONObject reply(String msgtype) throws Exception {
        // Scans newest first, so the last answer wins. Index 2 holds the JSON payload.
        for (int i = UnityPlayer.sentMessages.size() - 1; i >= 0; i--) {
            JSONObject json = new JSONObject(UnityPlayer.sentMessages.get(i)[2]);
            if (("cb_" + msgtype).equals(json.optString("returnFunStr"))) {
                Object data = json.opt("data");
                // Data that is not an object, such as a string or number, comes back wrapped under
                // "value".
                return data instanceof JSONObject ? (JSONObject) data : new JSONObject().put("value", data);
            }
        }
        return null;
    }

    /** The data of the last message sent with JavaBridge.sendMsgToEngine under name, or null. */
    protected static String engineMsg(String name) throws Exception {
        for (int i = UnityPlayer.sentMessages.size() - 1; i >= 0; i--) {
            String[] m = UnityPlayer.sentMessages.get(i);
            // The method name is checked first, so only OnReceiveMsg payloads are parsed.
            if ("OnReceiveMsg".equals(m[1]) && name.equals(new JSONObject(m[2]).optString("name"))) {
                return new JSONObject(m[2]).optString("data");
            }
        }
        return null;
    }
}
