/*
 * Checks the Google Play side of the app. At launch the app asks the local server at LOOKUP for
 * platform and agent ids, sending the coupon product's currency and the locale country; it saves
 * an accepted answer in EgPlatform.txt and reuses it on later launches. The remaining tests cover
 * googlePay, googleQuery, googleConsume and queryMoney against the test BillingClient store that
 * AppTestBase resets. forgetPurchase clears JF2GooglePlay's static purchase data and signature, so
 * a purchase from one test cannot show up in another test's query.
 */
package com.rallalia.ludocafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.rallalia.ludocafe.platforms.JF2GooglePlay;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.Locale;

public class GooglePlayTest extends AppTestBase {
    /**
     * answers are keyed by path alone, while requests keep the query string, so matching is done
     * with startsWith.
     */
    private static final String LOOKUP = "/login/getRegisterPlatformInfo.do";

    @Before
    public void forgetPurchase() {
        JF2GooglePlay.setPurchaseData("");
        JF2GooglePlay.setDataSignature("");
    }

    private File platformFile() {
        return new File(app.getExternalFilesDir(null), "EgPlatform.txt");
    }

    private long lookups() {
        return requests.stream().filter(r -> r.startsWith(LOOKUP)).count();
    }

    /**
     * Makes up to 100 settle rounds of about 200 ms of sleep each, so at most about 20 s. It stops
     * once a lookup has arrived and, when saved is true, the file holds more than 2 bytes. A final
     * settle lets the main looper handle what the answer posted. On timeout it returns quietly and
     * the assertions that follow report it.
     */
    private void awaitLookup(boolean saved) throws Exception {
        for (int i = 0; i < 100; i++) {
            settle();
            if (lookups() > 0 && (!saved || platformFile().length() > 2)) {
                settle();
                return;
            }
        }
    }

    /**
     * Every pay uses order "ord-7" and price "499"; the result is the newest googlePay answer.
     */
    private JSONObject pay(String sku) throws Exception {
        send("googlePay", new JSONObject().put("sku", sku).put("centerOrderId", "ord-7").put("price", "499"));
        return reply("googlePay");
    }

    @Test
    public void launchFetchesPlatformIdsSavesThemAndReusesThemNextLaunch() throws Exception {
        // Registers the coupon product whose currency becomes JQCode in the lookup.
        BillingClient.addTestProduct("com.rallalia.ludocafe.coupon10000", 1000000, "EUR", "€1.00");
        String ids = "{\"ret\":0,\"data\":{\"platformId\":10023,\"agentId\":20000045}}";
        answer(LOOKUP, ids);
        launch();
        awaitLookup(true);
        String q = requests.stream().filter(r -> r.startsWith(LOOKUP)).findFirst().get();
        // The trailing "&" checks that each value ends there and is not just a prefix.
        assertTrue(q, q.contains("JQCode=EUR&") && q.contains("countryCode=" + Locale.getDefault().getCountry() + "&"));
        // The saved file is the server body byte for byte.
        assertEquals(ids, new String(Files.readAllBytes(platformFile().toPath()), "UTF-8"));

        send("initPlatform", new JSONObject());
        JSONObject r = reply("initPlatform");
        assertEquals(10023, r.getInt("platformId"));
        assertEquals(20000045, r.getInt("agentId"));
        assertEquals("0", r.getString("secondChannel"));
        FrameLayout root = (FrameLayout) activity.GetUnity().getParent();
        // After initPlatform, the view last added beside the engine's view is invisible.
        assertEquals(View.INVISIBLE, root.getChildAt(root.getChildCount() - 1).getVisibility());

        // Clearing _instance forces a new MainActivity. The check then shows that ids come from
        // the file with zero lookup requests.
        setStatic(MainActivity.class, "_instance", null);
        requests.clear();
        launch();
        send("initPlatform", new JSONObject());
        assertEquals(10023, reply("initPlatform").getInt("platformId"));
        assertEquals(0, lookups());
    }

    @Test
    public void lookupWithoutCouponSendsNoCurrencyAndARefusalKeepsDefaultIdsUnsaved() throws Exception {
        answer(LOOKUP, "{\"ret\":1}");
        launch();
        awaitLookup(false);
        // With no coupon product registered, JQCode is sent empty.
        assertTrue(requests.stream().anyMatch(r -> r.startsWith(LOOKUP) && r.contains("JQCode=&")));
        send("initPlatform", new JSONObject());
        // A refusal with ret 1 leaves the defaults 10000 and 10000003 and writes no file.
        assertEquals(10000, reply("initPlatform").getInt("platformId"));
        assertEquals(10000003, reply("initPlatform").getInt("agentId"));
        assertFalse(platformFile().exists());
    }

    @Test
    public void googlePayWithPayingFlowAnswersThePurchase() throws Exception {
        BillingClient.addTestProduct("gems", 4990000, "USD", "$4.99");
        // Makes the test store complete the next purchase flow; without this, pay answers 4004_1,
        // as the errors test shows.
        BillingClient.setNextFlowPays(true);
        launch();
        JSONObject r = pay("gems");
        // The order id sent as centerOrderId comes back as centerOrderNo.
        assertEquals("ord-7", r.getString("centerOrderNo"));
        // purchaseData is a JSON string and must be parsed again.
        assertEquals("gems", new JSONObject(r.getString("purchaseData")).getString("productId"));
    }

    @Test
    public void googleQueryListsUnconsumedPurchaseUntilGoogleConsume() throws Exception {
        BillingClient.addTestProduct("gems", 4990000, "USD", "$4.99");
        BillingClient.setNextFlowPays(true);
        launch();
        String purchase = pay("gems").getString("purchaseData");
        send("googleQuery", new JSONObject());
        // isHaveData is the string "1", not a number, and the same purchase stays listed until it
        // is consumed.
        assertEquals("1", reply("googleQuery").getString("isHaveData"));
        assertEquals(purchase, reply("googleQuery").getString("purchaseData"));
        send("googleConsume", new JSONObject());
        assertEquals(0, reply("googleConsume").getInt("code"));
        send("googleQuery", new JSONObject());
        assertEquals("0", reply("googleQuery").getString("isHaveData"));
    }

    @Test
    public void queryMoneyAnswersPriceAndCurrency() throws Exception {
        BillingClient.addTestProduct("gems", 4990000, "USD", "$4.99");
        launch();
        send("queryMoney", new JSONObject().put("sku", "gems"));
        // A product added at 4990000 answers 4.99, which is that amount divided by 1,000,000.
        assertEquals(4.99, reply("queryMoney").getDouble("price"), 1e-9);
        assertEquals("USD", reply("queryMoney").getString("currencyCode"));
    }

    @Test
    public void payAndConsumeErrorsAnswerTheirCodes() throws Exception {
        BillingClient.addTestProduct("gems", 4990000, "USD", "$4.99");
        launch();
        assertEquals("4004_1", pay("gems").getString("msg"));
        // A non-numeric price with no order id gives a 4000_ code.
        send("googlePay", new JSONObject().put("sku", "gems").put("price", "free"));
        assertTrue(reply("googlePay").getString("msg").startsWith("4000_"));
        // Consuming with nothing bought gives a 4003_ code.
        send("googleConsume", new JSONObject());
        assertTrue(reply("googleConsume").getString("msg").startsWith("4003_"));
    }

    @Test
    public void unknownProductAnswersOnTheAskingCallback() throws Exception {
        BillingClient.addTestProduct("gems", 4990000, "USD", "$4.99");
        launch();
        send("queryMoney", new JSONObject().put("sku", "gems"));
        // The unknown-sku error answers googlePay's callback. The earlier queryMoney answer, still
        // 4.99, shows that callback did not receive it.
        assertEquals("4007_", pay("nope").getString("msg"));
        assertEquals(4.99, reply("queryMoney").getDouble("price"), 1e-9);
        send("queryMoney", new JSONObject().put("sku", "nope"));
        assertEquals("4007_", reply("queryMoney").getString("msg"));
    }

    @Test
    public void billingUnavailableIsToldOnceInitIsSet() throws Exception {
        BillingClient.setUnavailable(true);
        launch();
        // Two seconds of idling pass without any billing_unavailable message before init.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(UnityPlayer.sentMessages.stream().anyMatch(m -> m[2].contains("billing_unavailable")));
        send("init", new JSONObject());
        assertFalse(reply("init").getBoolean("googlePay"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After init answers googlePay false, exactly one billing_unavailable message follows
        // within a second.
        assertEquals(1, UnityPlayer.sentMessages.stream().filter(m -> m[2].contains("billing_unavailable")).count());
    }
}
