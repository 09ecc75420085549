package com.rallalia.ludocafe.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rallalia.ludocafe.enums.LogType;

/**
 * Chrome client of the web dialog: a file input on the page opens a picker, and the picked file
 * comes back through onActivityResult (MainActivity forwards its results here).
 */
public class UdeskWebChromeClient extends WebChromeClient {
    private static final String TAG = LogType.TAG.getTypeValue();

    /**
     * MainActivity matches its forwarded results against this code, so no other request of that
     * activity may use it.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 10001;

    private Activity activity;
    /**
     * Held from onShowFileChooser until onActivityResult; at most one is pending.
     */
    private ValueCallback<Uri[]> uploadMessage;

    public UdeskWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // A chooser still waiting is answered with nothing, otherwise the page could not ask again.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
        }
        uploadMessage = filePathCallback;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Every file type is offered; fileChooserParams is not read.
        intent.setType("*/*");
        try {
            activity.startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no file chooser");
            // Returning false tells WebView that no chooser opened, and the callback must then not
            // be called, so it is dropped.
            uploadMessage = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with nothing pending, are ignored.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessage == null) {
            return;
        }
        Uri[] result = null;
        // A cancel or a result without data answers null, which the page sees as no file chosen.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            result = new Uri[]{data.getData()};
        }
        uploadMessage.onReceiveValue(result);
        // Cleared so a later result cannot answer the same callback twice.
        uploadMessage = null;
    }
}
