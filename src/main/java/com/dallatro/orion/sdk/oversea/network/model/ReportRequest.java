/*
 * Holds an app id and raw report data and turns them into the JSON request body {"appId": ...,
 * "data": ...}. The data field is the raw data compressed and Base64-encoded by DeflateUtil. The
 * body is built once and cached. extra is stored but not part of the body.
 */
package com.dallatro.orion.sdk.oversea.network.model;

import android.text.TextUtils;

import com.dallatro.orion.sdk.oversea.util.Logger;
import com.dallatro.sdk.core.compress.DeflateUtil;

import org.json.JSONObject;

public class ReportRequest {
    private String appId;

    private String rawData;

    private String extra;
    /**
     * Cached body: once it is non-empty, buildPayload returns it unchanged, so later setAppId or
     * setRawData calls do not change what is sent.
     */
    private String payload;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String buildPayload() {

        if (!TextUtils.isEmpty(payload)) {
            return payload;
        }
        try {
            String encoded = DeflateUtil.encodeBase64(getRawData());
            // Returning here leaves the cache empty, so the next call tries the encoding again.
            if (encoded == null) {
                Logger.logError("requestMsg compress error.");
                return null;
            }
            JSONObject json = new JSONObject();
            json.put("appId", getAppId());
            json.put("data", encoded);
            payload = json.toString();
        } catch (Exception e) {
            // A JSON error leaves payload unset, so the method returns null or empty.
            Logger.logException(e);
        }
        return payload;
    }
}
