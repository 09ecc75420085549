/*
 * Checks events sent to the Facebook and AppsFlyer loggers, AppsFlyer status replies, share-link
 * building, sharing into other apps and the in-app web view dialog. Before each test the loggers'
 * static event lists and DefaultStartup's singleton state are reset, and then MainActivity is
 * launched. Engine messages go in through send, and answers are read with reply or from started
 * intents and shown dialogs.
 */
package com.rallalia.ludocafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.rallalia.ludocafe.report.DefaultStartup;
import com.rallalia.ludocafe.webview.UdeskWebChromeClient;
import com.rallalia.ludocafe.webview.WebViewManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

public class ShareAndReportTest extends AppTestBase {
    @Before
    public void resetStandIns() throws Exception {
        // The recorded event lists are static, so clearing them keeps lastFb and lastAf from
        // returning another test's events.
        AppEventsLogger.loggedEvents.clear();
        AppsFlyerLib.loggedEvents.clear();
        // DefaultStartup's flag and state are reset before launch, and the launch is then expected
        // to leave currentState at 1.
        DefaultStartup.getInstance().setHadGetEntryPointData(false);
        DefaultStartup.getInstance().setCurrentState(0);
        launch();
    }

    private static AppEventsLogger.LoggedEvent lastFb() {
        // Throws if nothing has been logged yet.
        return AppEventsLogger.loggedEvents.get(AppEventsLogger.loggedEvents.size() - 1);
    }

    private static AppsFlyerLib.LoggedEvent lastAf() {
        return AppsFlyerLib.loggedEvents.get(AppsFlyerLib.loggedEvents.size() - 1);
    }

    @Test
    public void eventsReachBothReportersWithTheUser() throws Exception {
        send("eventLogin", new JSONObject().put("userId", "u7"));
        assertEquals("login_game", lastFb().name);
        assertEquals("u7", lastFb().parameters.getString("user_id"));
        assertEquals("login_game", lastAf().name);
        assertEquals("u7", lastAf().values.get("user_id"));

        // The userId of the latest event replaces the earlier one, and the charge event below
        // still reports u8.
        send("onNormalEvent", new JSONObject().put("userId", "u8").put("data", "open_shop"));
        assertEquals("open_shop", lastFb().name);
        assertEquals("u8", lastAf().values.get("user_id"));

        // googlePay keeps the order, so eventChargeSend, sent with no fields, can report it. The
        // price 499 becomes the amount 4.99, that is, 499 divided by 100.
        send("googlePay", new JSONObject().put("sku", "gem").put("centerOrderId", "o1")
                .put("price", "499").put("currency", "USD"));
        send("eventChargeSend", new JSONObject());
        assertEquals(new BigDecimal("4.99"), lastFb().purchaseAmount);
        assertEquals("USD", lastFb().currency.getCurrencyCode());
        Bundle p = lastFb().parameters;
        assertEquals("o1", p.getString("order_id"));
        assertEquals("u8", p.getString("user_id"));
        assertEquals("o1", lastAf().values.get("af_order_id"));
    }

    @Test
    public void afStatusAnswersStateAndEntryPoint() throws Exception {
        send("getAfStatus", new JSONObject());
        assertEquals(1, reply("getAfStatus").getInt("currentState"));
        // hadGetEntryPointData becomes true only after getEntryPointData has been sent.
        assertFalse(reply("getAfStatus").getBoolean("hadGetEntryPointData"));
        send("getEntryPointData", new JSONObject());
        send("getAfStatus", new JSONObject());
        assertTrue(reply("getAfStatus").getBoolean("hadGetEntryPointData"));
    }

    @Test
    public void generatorLinkAndFacebookShare() throws Exception {
        // Title and paramJsonStr arrive URL-encoded. %25s decodes to %s, which is then replaced by
        // shareUrl, while a literal 100%25 ends up as 100%.
        send("create_generator_link", new JSONObject().put("title", "Join: %25s")
                .put("shareUrl", "https://l.test/a").put("paramJsonStr", "%7B%7D"));
        assertEquals("Join: https://l.test/a", reply("create_generator_link").getString("link"));
        send("create_generator_link", new JSONObject().put("title", "100%25 fun: %25s")
                .put("shareUrl", "https://l.test/a").put("paramJsonStr", "%7B%7D"));
        assertEquals("100% fun: https://l.test/a", reply("create_generator_link").getString("link"));
        // Without paramJsonStr the reply is an error.
        send("create_generator_link", new JSONObject().put("title", "T").put("shareUrl", "https://l.test/c"));
        assertEquals("error", reply("create_generator_link").getString("error"));

        // share starts an activity whose data is the shareUrl.
        send("share", new JSONObject().put("shareUrl", "https://l.test/b").put("paramJsonStr", "{}"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://l.test/b"), started.getData());
    }

    @Test
    public void jumpOtherShareToEachAppOrMissingError() throws Exception {
        // shareTo 2, 3 and 4 target these three packages in order.
        String[] packages = {"com.whatsapp", "org.telegram.messenger", "com.facebook.orca"};
        for (int i = 0; i < 3; i++) {
            send("jumpOtherShare", new JSONObject().put("shareTo", i + 2).put("link", "L" + i));
            // When the target isn't installed, the reply's msg is 100_, 101_ or 102_ for shareTo
            // 2, 3 and 4, and no activity is started.
            assertEquals((100 + i) + "_", reply("jumpOtherShare").getString("msg"));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        for (int i = 0; i < 3; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            // Once a package is installed, the same call starts an ACTION_SEND intent bound to it
            // with the link as text.
            shadowOf(app.getPackageManager()).installPackage(info);
            send("jumpOtherShare", new JSONObject().put("shareTo", i + 2).put("link", "L" + i));
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            assertEquals("L" + i, sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void webViewDialogShowsPageClosesAndUploadsFile() throws Exception {
        send("openWebView", new JSONObject().put("title", "Help").put("url", "https://w.test/h"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's title view shows the title sent, and the shared WebView loads the url.
        assertEquals("Help", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        WebView webView = WebViewManager.getInstance().getWebView();
        assertEquals("https://w.test/h", shadowOf(webView).getLastLoadedUrl());

        AtomicReference<Uri[]> picked = new AtomicReference<>();
        // Opening the file chooser starts an activity for a result with the chrome client's
        // request code. An OK result with a data Uri reaches the callback as a one-element array.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, picked::set, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UdeskWebChromeClient.FILE_CHOOSER_RESULT_CODE, chooser.requestCode);
        Uri file = Uri.parse("content://f.test/1");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked.get());

        View back = dialog.findViewById(R.id.webviewBack);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Clicking back closes the dialog and releases the manager's WebView, which then reads
        // null.
        back.performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertNull(WebViewManager.getInstance().getWebView());
    }
}
