/*
 * Starts a client update by reading a url from the message JSON and handing it to
 * ApkUpdateUtil.updateApk.
 */
package com.rallalia.ludocafe.msg;

import android.util.Log;

import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.utils.ApkUpdateUtil;

import org.json.JSONException;
import org.json.JSONObject;

//更新客户端
public class UpdateApkHandler implements IMsgHandler {
    @Override
    public void reset() {
    }

    @Override
    public void handleMsg(MsgType msgType, String paramData) {
        String url = null;
        try {
            JSONObject data = new JSONObject(paramData);
            // getString throws when paramData is not JSON or lacks a url key. That leaves url
            // null, and the exception itself is discarded.
            url = data.getString("url");
        } catch (JSONException e) {
        }

        // A missing or malformed url is only logged.
        if (url == null) {
            Log.e("Error", "no download url");
        } else {
            ApkUpdateUtil.updateApk(url);
        }
    }
}
