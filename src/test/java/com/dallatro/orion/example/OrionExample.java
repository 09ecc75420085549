/*
 * Shows one pass through the Orion SDK under Robolectric: it initializes the preference cache and
 * request queue, prints the client id and device facts, points the API at the server named by the
 * orion.server property, and sends one queued appStart event as a report. The event goes through
 * RequestQueue.addRequest and comes back out through pollRequest as the report's raw data. The
 * test waits at most 15 seconds for either callback and only prints the outcome, so a missing or
 * failing server makes it print a message, not fail.
 */
package com.dallatro.orion.example;

import android.content.Context;

import com.dallatro.orion.sdk.oversea.cache.PreferenceCache;
import com.dallatro.orion.sdk.oversea.cache.RequestQueue;
import com.dallatro.orion.sdk.oversea.core.config.ApiUrls;
import com.dallatro.orion.sdk.oversea.device.ClientIdManager;
import com.dallatro.orion.sdk.oversea.main.OrionDeviceUtil;
import com.dallatro.orion.sdk.oversea.network.ApiClient;
import com.dallatro.orion.sdk.oversea.network.model.ReportRequest;
import com.dallatro.sdk.core.net.ResponseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example of the Orion SDK: mvn -q test -Dtest=OrionExample -Dorion.server=http://127.0.0.1:PORT/
 */
@RunWith(RobolectricTestRunner.class)
public class OrionExample {

    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Both caches get the application context before getClientId or any queue call below runs.
        PreferenceCache.init(ctx);
        RequestQueue.init(ctx);

        String clientId = ClientIdManager.getInstance().getClientId(ctx);
        System.out.println("clientId: " + clientId);
        System.out.println("device: " + OrionDeviceUtil.getBrand() + " " + OrionDeviceUtil.getModel()
                + ", Android " + OrionDeviceUtil.getOsVersion()
                + ", language " + OrionDeviceUtil.getLanguage(ctx)
                + ", package " + OrionDeviceUtil.getAppPackageName(ctx)
                + ", ip " + OrionDeviceUtil.getIP(ctx));

        String server = System.getProperty("orion.server", "http://127.0.0.1:8080/");
        ApiUrls.baseUrl = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;

        JSONObject event = new JSONObject();
        event.put("event", "appStart");
        event.put("clientId", clientId);
        event.put("time", System.currentTimeMillis());
        RequestQueue.addRequest(event.toString());

        ReportRequest request = new ReportRequest();
        request.setAppId("orion-example");
        // pollRequest is read right after addRequest, so the raw data is whatever the queue hands
        // out next.
        request.setRawData(RequestQueue.pollRequest());

        // A count of one lets whichever callback fires first release the wait.
        final CountDownLatch done = new CountDownLatch(1);
        ApiClient.sendReport(request, new ResponseHandler.JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject resp) {
                System.out.println("report accepted: " + resp);
                done.countDown();
            }

            @Override
            public void onFailure(int statusCode, String content) {
                System.out.println("report failed: " + statusCode + " " + content);
                done.countDown();
            }
        });
        // await returns false on timeout, which only changes the printed text.
        System.out.println(done.await(15, TimeUnit.SECONDS) ? "done" : "no answer within 15 s");
    }
}
