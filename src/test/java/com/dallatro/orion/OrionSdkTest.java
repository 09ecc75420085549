/*
 * Tests the Orion SDK under Robolectric against a local HTTP server started for each test. setUp
 * clears the static state of RequestQueue, PreferenceCache and ClientIdManager, binds the server
 * to a free port and points ApiUrls.baseUrl at it. route sets the answers a path gives, and hits
 * records every request in arrival order. Network calls report through Reply, which turns the
 * handler's callback into a string that the tests compare. freshLoad drops the loaded queue and
 * its store and inits them again, so only what was written to storage remains, as after a restart.
 */
package com.dallatro.orion;

import static android.Manifest.permission.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.dallatro.orion.sdk.oversea.apiadapter.AdapterFactoryRegistry;
import com.dallatro.orion.sdk.oversea.apiadapter.orion.AdapterFactory;
import com.dallatro.orion.sdk.oversea.cache.*;
import com.dallatro.orion.sdk.oversea.core.config.ApiUrls;
import com.dallatro.orion.sdk.oversea.device.ClientIdManager;
import com.dallatro.orion.sdk.oversea.main.OrionDeviceUtil;
import com.dallatro.orion.sdk.oversea.network.ApiClient;
import com.dallatro.orion.sdk.oversea.network.model.ReportRequest;
import com.dallatro.sdk.core.cache.CoreCache;
import com.dallatro.sdk.core.compress.*;
import com.dallatro.sdk.core.net.*;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sun.net.httpserver.HttpServer;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.file.Files;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class OrionSdkTest {
    private static final String REPORT = "/api/v3/report";
    /**
     * Per path, the answers still to give, each written as "status body"; the handler below
     * decides how they are used up.
     */
    private final Map<String, LinkedList<String>> routes = new ConcurrentHashMap<>();
    /**
     * Each request as "METHOD path body"; the server thread adds to it while the test thread reads
     * it.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared so that no test sees the queue, store, preferences or client id loaded by an
        // earlier test.
        setStatic(RequestQueue.class, "queue", null);
        setStatic(RequestQueue.class, "cacheStore", null);
        setStatic(PreferenceCache.class, "prefs", null);
        setStatic(ClientIdManager.class, "instance", null);
        // Port 0 lets the system pick a free port, which is read back below to build baseUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            hits.add(ex.getRequestMethod() + " " + path + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            LinkedList<String> q = routes.get(path);
            // While more than one answer is left, the first is used up; the last one then repeats
            // for every later request. A path with no route gets a 404 with no body. Example:
            // route(p, "500 x", "200 y") answers 500 once, then 200 every time.
            String[] r = (q == null ? "404 " : q.size() > 1 ? q.poll() : q.peek()).split(" ", 2);
            // For a 3xx answer the text after the status is the Location target, and no body is
            // sent.
            if (r[0].startsWith("3")) {
                ex.getResponseHeaders().set("Location", r[1]);
                r[1] = "";
            }
            byte[] out = r[1].getBytes(UTF_8);
            // A length of -1 tells the server that the response has no body.
            ex.sendResponseHeaders(Integer.parseInt(r[0]), out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        ApiUrls.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void fetchConfigReturnsServedJsonOrNull() {
        // A 200 with a JSON body comes back as the parsed object; a 500 gives null.
        route("/api/v1/config", "200 {\"interval\":30}");
        assertEquals(30, ApiClient.fetchConfig().optInt("interval"));
        route("/api/v1/config", "500 down");
        assertNull(ApiClient.fetchConfig());
    }

    @Test
    public void sendReportPostsTheBuiltPayloadAndSucceedsOnlyOnCodeZero() throws Exception {
        // Two answers: the first report gets code 0, and every later one gets code 7.
        route(REPORT, "200 {\"code\":0}", "200 {\"code\":7,\"msg\":\"late\"}");
        ReportRequest req = request("{\"event\":\"login\"}");
        assertEquals("ok {\"code\":0}", send(req));
        // The part of the hit after "POST /api/v3/report " is the request body exactly as sent.
        String body = hits.get(0).substring(("POST " + REPORT + " ").length());
        assertEquals(req.buildPayload(), body);
        assertEquals("app-1", new JSONObject(body).getString("appId"));
        // The data field holds the raw data, deflated and Base64-encoded.
        assertEquals(req.getRawData(), inflate(new JSONObject(body).getString("data")));
        // A 200 that carries a non-zero code goes to onFailure with that code and the msg text.
        assertEquals("7 late", send(req));
    }

    @Test
    public void redirectIsFollowedOnce() throws Exception {
        boolean follow = HttpURLConnection.getFollowRedirects();
        // The setting is global for new connections, so it is turned off here, letting the
        // client's own redirect handling show, and restored in finally.
        HttpURLConnection.setFollowRedirects(false);
        try {
            route(REPORT, "302 /moved");
            route("/moved", "200 {\"code\":0}");
            ReportRequest req = request("a");
            assertEquals("ok {\"code\":0}", send(req));
            // The redirected request keeps the POST method and the same payload.
            assertEquals("POST /moved " + req.buildPayload(), hits.get(1));
            // The report path still answers 302 to /moved, which now answers 307, so a second
            // redirect is reached and not followed.
            route("/moved", "307 /again");
            assertEquals("307 unknown error", send(request("b")));
            // Each send made two hits, the report path and /moved; /again is never requested.
            assertEquals(4, hits.size());
        } finally {
            HttpURLConnection.setFollowRedirects(follow);
        }
    }

    @Test
    public void transportFailuresReachOnFailure() throws Exception {
        // Answers in order: a 200 that is not JSON, then a 201, then 500 for every later request.
        route(REPORT, "200 oops", "201 {\"code\":0}", "500 boom");
        Reply r = new Reply();
        ApiClient.postData("{}", r);
        // A 200 whose body does not parse as JSON fails with status -1.
        assertEquals("-1 response jsonObject is null.", r.await());
        // Any 2xx status counts as success, here a 201.
        assertEquals("ok {\"code\":0}", send(request("a")));
        assertEquals("500 boom", send(request("a")));
        route("/retry", "500 x", "200 {\"n\":2}");
        r = new Reply();
        // With a retry count of 2, the 500 is retried and the handler gets the 200 that follows.
        new HttpRequest.Builder(HttpMethod.GET, ApiUrls.baseUrl + "/retry").setRetryCount(2).setHandler(r).send();
        assertEquals("ok {\"n\":2}", r.await());
        // The socket is bound to a free port and closed when the block ends, which leaves a port
        // with nothing listening.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ApiUrls.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        // A refused connection reaches onFailure with status 0.
        assertTrue(send(request("a")).startsWith("0 "));
    }

    @Test
    public void buildPayloadDeflatesAndEncodesOnce() throws Exception {
        // Random UUIDs compress poorly, so the encoded data is long enough to be broken over
        // lines, which the next assert expects.
        ReportRequest req = request(UUID.randomUUID() + "," + UUID.randomUUID() + "," + UUID.randomUUID());
        String payload = req.buildPayload();
        String data = new JSONObject(payload).getString("data");
        assertTrue(data.contains("\n"));
        assertEquals(req.getRawData(), inflate(data));
        // Changing the raw data afterwards leaves the payload as it was: it is built once and then
        // kept.
        req.setRawData("other");
        assertEquals(payload, req.buildPayload());
        // Empty raw data gives no payload at all.
        assertNull(request("").buildPayload());
    }

    @Test
    public void requestQueueKeepsRequestsAcrossLoadsAndDropsAcknowledged() throws Exception {
        RequestQueue.init(app);
        RequestQueue.addRequest("a");
        RequestQueue.addRequest("b");
        // freshLoad drops the in-memory queue, so whatever is polled after it was read back from
        // storage. A polled request stays gone after the next load.
        freshLoad();
        assertEquals("a", RequestQueue.pollRequest());
        freshLoad();
        assertEquals("b", RequestQueue.pollRequest());
        RequestQueue.addRequest("c");
        // c is polled straight from the loaded queue, because a and b were already removed.
        assertEquals("c", RequestQueue.pollRequest());
        freshLoad();
        // Everything added has been polled, so nothing is left after a reload.
        assertNull(RequestQueue.pollRequest());

        // Two threads add 25 distinct requests each at the same time; all 50 must be read back
        // after a reload, so no concurrent add is lost.
        Thread[] adders = new Thread[2];
        for (int t = 0; t < adders.length; t++) {
            String prefix = "t" + t + "-";
            adders[t] = new Thread(() -> {
                for (int i = 0; i < 25; i++) RequestQueue.addRequest(prefix + i);
            });
            adders[t].start();
        }
        for (Thread t : adders) t.join();
        freshLoad();
        Set<String> polled = new HashSet<>();
        for (String r; (r = RequestQueue.pollRequest()) != null; ) polled.add(r);
        assertEquals(50, polled.size());
    }

    @Test
    public void coreCacheEntryWithLifetimeExpires() throws Exception {
        CoreCache cache = CoreCache.get(app, "t");
        cache.put("keep", new JSONArray("[1]"));
        // Entries given a lifetime of 1 read as null after 1.1 s, while the entry put without a
        // lifetime stays.
        cache.put("arr", new JSONArray("[2]"), 1);
        cache.put("obj", new LinkedList<>(List.of("x")), 1);
        Thread.sleep(1100);
        assertNull(cache.getAsJSONArray("arr"));
        assertNull(cache.getAsObject("obj"));
        assertEquals(1, cache.getAsJSONArray("keep").getInt(0));
    }

    @Test
    public void preferenceCacheRoundTrip() {
        PreferenceCache.init(app);
        PreferenceCache.putValue("k", "v");
        assertEquals("v", PreferenceCache.getString("k", "d"));
        PreferenceCache.remove("k");
        assertFalse(PreferenceCache.contains("k"));
        assertEquals("d", PreferenceCache.getString("k", "d"));
    }

    @Test
    public void preferenceCacheRules() {
        // A put made before init is dropped: the default comes back now, and the key is still
        // absent after init.
        PreferenceCache.putValue("k", "early");
        assertEquals("d", PreferenceCache.getString("k", "d"));
        PreferenceCache.init(app);
        assertFalse(PreferenceCache.contains("k"));
        // A double is read back in its string form, "1.5"; an empty key and a null value are not
        // stored.
        PreferenceCache.putValue("n", 1.5d);
        PreferenceCache.putValue("", "x");
        PreferenceCache.putValue("z", null);
        assertEquals("1.5", PreferenceCache.getString("n", null));
        assertFalse(PreferenceCache.contains("") || PreferenceCache.contains("z"));
    }

    @Test
    public void clientIdIsKeptAcrossCallsAndLoads() throws Exception {
        RequestQueue.init(app);
        String id = ClientIdManager.getInstance().getClientId(app);
        // The id is 64 lowercase hex characters.
        assertTrue(id.matches("[0-9a-f]{64}"));
        assertEquals(id, ClientIdManager.getInstance().getClientId(app));
        // The id outlives a reload of the store and a new ClientIdManager instance.
        freshLoad();
        setStatic(ClientIdManager.class, "instance", null);
        assertEquals(id, ClientIdManager.getInstance().getClientId(app));
    }

    @Test
    public void clientIdBackupFileAndRefresh() throws Exception {
        // The storage permissions and a mounted state allow the backup file on external storage.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RequestQueue.init(app);
        ClientIdManager ids = ClientIdManager.getInstance();
        String id = ids.getClientId(app);
        // The backup copy of the id, a file named clientId in this external files dir.
        File backup = new File(app.getExternalFilesDir("mounted"), "clientId");
        // With the stored id blanked, a new manager recovers the id from the backup file and
        // stores it again.
        RequestQueue.store("clientId", "");
        setStatic(ClientIdManager.class, "instance", null);
        assertEquals(id, ClientIdManager.getInstance().getClientId(app));
        assertEquals(id, RequestQueue.decrypt("clientId"));
        // refreshClientId writes the deleted backup again from the stored id.
        assertTrue(backup.delete());
        ids.refreshClientId(app);
        assertEquals(id, new String(Files.readAllBytes(backup.toPath()), UTF_8));
        // With both copies gone, refresh makes a new id and stores it.
        assertTrue(backup.delete());
        RequestQueue.store("clientId", "");
        ids.refreshClientId(app);
        assertNotEquals(id, ids.getClientId(app));
        assertEquals(ids.getClientId(app), RequestQueue.decrypt("clientId"));
    }

    @Test
    public void deviceFactsComeFromTheDevice() throws Exception {
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("Q7");
        // Brand, model and OS version are read straight from Build.
        ShadowBuild.setVersionRelease("15");
        assertEquals("Acme Q7 15", OrionDeviceUtil.getBrand() + " " + OrionDeviceUtil.getModel() + " " + OrionDeviceUtil.getOsVersion());
        // With phone state allowed and a cellular transport, the LTE type is reported and only
        // mobile counts as connected.
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, OrionDeviceUtil.getNetworkType(app));
        assertTrue(OrionDeviceUtil.mobileConnected(app) && !OrionDeviceUtil.wifiConnected(app));
        // The IP is empty only when the host has no non-loopback IPv4 address; otherwise it must
        // be one of those addresses.
        Set<String> ips = new HashSet<>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress a : Collections.list(ni.getInetAddresses()))
                if (a instanceof Inet4Address && !a.isLoopbackAddress()) ips.add(a.getHostAddress());
        String ip = OrionDeviceUtil.getIP(app);
        assertTrue(ip.isEmpty() ? ips.isEmpty() : ips.contains(ip));

        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        // One NR cell: its NCI comes back as cellId, and its TAC comes back as the string lac.
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(List.of(CellInfoNrBuilder.newBuilder()
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setNci(68719476735L).setPci(503).setTac(9).build())
                .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().build()).build()));
        Map<String, Object> cell = OrionDeviceUtil.getCellInfo(app);
        assertEquals(68719476735L, cell.get("cellId"));
        assertEquals("9", cell.get("lac"));
    }

    @Test
    public void deviceFactsFollowNetworkPermissionsAndThread() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        // Without READ_PHONE_STATE the type is 0 and the IMSI is empty, even on LTE.
        assertEquals(0, OrionDeviceUtil.getNetworkType(app));
        assertEquals("", OrionDeviceUtil.getIMSI(app));
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // With the permission granted but a WiFi transport, the type is still 0.
        network(NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals(0, OrionDeviceUtil.getNetworkType(app));
        assertTrue(OrionDeviceUtil.wifiConnected(app) && OrionDeviceUtil.networkConnected(app));
        // The test runs on Robolectric's main looper thread, where getGAID throws. On another
        // thread, the id it returns matches the one AdvertisingIdClient gives.
        assertThrows(IllegalStateException.class, () -> OrionDeviceUtil.getGAID(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        FutureTask<String> ids = new FutureTask<>(() -> OrionDeviceUtil.getGAID(app) + " " + AdvertisingIdClient.getAdvertisingIdInfo(app).getId());
        new Thread(ids).start();
        String[] gaid = ids.get(10, TimeUnit.SECONDS).split(" ");
        assertEquals(gaid[1], gaid[0]);
    }

    @Test
    public void adapterFactoryRegistryLoadsTheCallersFactory() {
        // A known name gives its factory; an unknown name gives null.
        assertTrue(AdapterFactoryRegistry.get("orion") instanceof AdapterFactory);
        assertNull(AdapterFactoryRegistry.get("none"));
    }

    @Test
    public void rsaEncryptsForTheKeyHolder() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair kp = gen.generateKeyPair();
        // The public key is passed as Base64 of its X.509 encoding; the holder of the private key
        // decrypts the result with RSA/ECB/PKCS1Padding.
        String sealed = RsaUtil.encryptWithKey("secret", Base64.encodeToString(kp.getPublic().getEncoded(), Base64.NO_WRAP));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, kp.getPrivate());
        assertEquals("secret", new String(c.doFinal(Base64.decode(sealed, Base64.NO_WRAP)), UTF_8));
        // A 64-byte ciphertext means the key built into encrypt has a 512-bit modulus.
        assertEquals(64, Base64.decode(RsaUtil.encrypt("x"), Base64.NO_WRAP).length);
        // A key string that cannot be decoded gives null.
        assertNull(RsaUtil.encryptWithKey("x", "bad"));
    }

    @Test
    public void permissionsGrantedVersusDenied() {
        shadowOf(app).grantPermissions(CAMERA);
        assertTrue(PermissionsUtil.hasPermission(app, CAMERA));
        assertFalse(PermissionsUtil.hasPermission(app, RECORD_AUDIO));
        assertTrue(PermissionsUtil.hasPermissions(app, CAMERA));
        assertFalse(PermissionsUtil.hasPermissions(app, CAMERA, RECORD_AUDIO));
        // An empty permission list counts as not granted, and so does a null context.
        assertFalse(PermissionsUtil.hasPermissions(app));
        assertFalse(PermissionsUtil.hasPermission(null, CAMERA));
    }

    /**
     * Gives the active network a capability set with just the one transport type passed in.
     */
    private void network(int transport) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    /**
     * Acts like a restart: clears the loaded queue and its store, then inits them again from
     * storage.
     */
    private void freshLoad() throws Exception {
        setStatic(RequestQueue.class, "queue", null);
        setStatic(RequestQueue.class, "cacheStore", null);
        RequestQueue.init(app);
    }

    /**
     * Replaces every answer the path had before.
     */
    private void route(String path, String... answers) {
        routes.put(path, new LinkedList<>(Arrays.asList(answers)));
    }

    private static ReportRequest request(String raw) {
        ReportRequest req = new ReportRequest();
        req.setAppId("app-1");
        req.setRawData(raw);
        return req;
    }

    /**
     * Blocks until the handler answers, for up to 15 s.
     */
    private static String send(ReportRequest req) throws Exception {
        Reply r = new Reply();
        ApiClient.sendReport(req, r);
        return r.await();
    }

    /**
     * Undoes the data encoding: Base64 decoding first, then zlib inflation back to UTF-8 text.
     */
    private static String inflate(String data) throws Exception {
        return new String(new InflaterInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT))).readAllBytes(), UTF_8);
    }

    /**
     * Reflection writes a private static field, which the tests use to clear loaded singletons.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Turns the handler's answer into "ok <json>" or "<status> <content>" and releases await.
     */
    private static class Reply extends ResponseHandler.JsonResponseHandler {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile String result;

        public void onSuccess(JSONObject resp) {
            result = "ok " + resp;
            done.countDown();
        }

        public void onFailure(int statusCode, String content) {
            result = statusCode + " " + content;
            done.countDown();
        }

        String await() throws InterruptedException {
            // Fails the test when no answer arrives within 15 seconds.
            assertTrue(done.await(15, TimeUnit.SECONDS));
            return result;
        }
    }
}
