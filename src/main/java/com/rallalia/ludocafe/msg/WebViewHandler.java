/*
 * Opens an in-app web view dialog on the current activity for OPEN_WEB_VIEW messages, using the
 * url and an optional title from the JSON data. Other message types do nothing.
 */
package com.rallalia.ludocafe.msg;

import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.webview.WebViewDlgMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewHandler implements IMsgHandler {
    @Override
    public void reset() {
    }

    @Override
    public void handleMsg(MsgType msgType, String paramData) {
        String url = "";
        String title = "";
        switch (msgType) {
            case OPEN_WEB_VIEW:
                try {
                    JSONObject jsonobject = new JSONObject(paramData);
                    url = jsonobject.getString("url");
                    // optString makes the title optional, defaulting to an empty string.
                    title = jsonobject.optString("title");
                } catch (JSONException e) {
                    // Without a readable url there is no page to open.
                    e.printStackTrace();
                    return;
                }
                // The flag named isShowBack is always passed as "1", and the last two arguments
                // are always passed as empty strings.
                String isShowBack = "1";
                WebViewDlgMsg.showWebViewDlg(MainActivity.getInstance(), title, url, isShowBack, "", "");
                break;
        }
    }
}
