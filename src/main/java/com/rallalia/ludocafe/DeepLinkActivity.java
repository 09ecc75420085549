/*
 * Receives a deep link, opens MainActivity, and hands it the first non-empty value of the
 * deepLinkParams or deep_link_value query parameter. The value goes to MainActivity directly when
 * it exists and is initialised, or is parked in the static deepLinkQuery field otherwise. The
 * activity finishes itself in every case without showing UI.
 */
package com.rallalia.ludocafe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.rallalia.ludocafe.utils.StringUtil;

public class DeepLinkActivity extends Activity {

    public static String deepLinkQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on each launch so that a value left by an earlier link does not remain.
        deepLinkQuery = "";
        Uri uri = getIntent().getData();
        String query = "";
        if (uri!=null)
            query = uri.getQuery();
        Log.e("DeepLinkActivity", "query1:" + query);
        if (!StringUtil.isNullOrEmpty(query) && uri!=null) {
            Intent i = new Intent();
            i.setClass(this, MainActivity.class);
            startActivity(i);
            String[] params = new String[]{"deepLinkParams", "deep_link_value"};
            for (int j = 0; j < params.length; j++) {
                // deepLinkParams is tried first; for ?deep_link_value=abc it is absent, so
                // sendClientParams returns false and the loop moves on to deep_link_value, which
                // is sent.
                if(sendClientParams(uri.getQueryParameter(params[j])))
                    break;
            }
        }
        this.finish();
    }

    private boolean sendClientParams(String deepLinkQuery) {
        if (StringUtil.isNullOrEmpty(deepLinkQuery)) {
            return false;
        } else {
            if (MainActivity.getInstance() != null && MainActivity.getInstance().isInit()) {
                MainActivity.getInstance().onGetDeepLinkData(deepLinkQuery);
            } else {
                DeepLinkActivity.deepLinkQuery = deepLinkQuery;
            }
        }
        return true;
    }
}
