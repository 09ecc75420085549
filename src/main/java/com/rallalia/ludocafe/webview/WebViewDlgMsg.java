/*
 * Shows a web page in a full-screen dialog, built on the UI thread from the webview layout, with
 * the given title and an optional back button. File inputs on the page go through MainActivity's
 * shared chrome client, and a loading bar is hidden once the page finishes. While the dialog is
 * open, WebViewManager holds its web view. On dismiss that reference is cleared only if it still
 * points at this view.
 */
package com.rallalia.ludocafe.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.R;
import com.rallalia.ludocafe.enums.LogType;

/**
 * 网页弹窗: a full-screen dialog with a title bar, a back button and a web view.
 */
public class WebViewDlgMsg {
    private static final String TAG = LogType.TAG.getTypeValue();

    /**
     * isShowBack "1" shows the back button, which closes the dialog. The caller passes "" for the
     * last two arguments; they are not used.
     */
    public static void showWebViewDlg(final Activity activity, final String title, final String url,
                                      final String isShowBack, String extra1, String extra2) {
        Log.e(TAG, "showWebViewDlg -> " + title + "|" + url);
        // Views and dialogs must be built on the UI thread, and callers may be on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.webview);

                TextView titleView = dialog.findViewById(R.id.title);
                titleView.setText(title);

                Button backBtn = dialog.findViewById(R.id.webviewBack);
                // The constant is compared first, so a null isShowBack is safe; any value other
                // than "1", null included, hides the button.
                if ("1".equals(isShowBack)) {
                    backBtn.setVisibility(View.VISIBLE);
                    backBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    backBtn.setVisibility(View.GONE);
                }

                final ProgressBar loadingBar = dialog.findViewById(R.id.loadingbar);
                final WebView webView = dialog.findViewById(R.id.webView);
                webView.getSettings().setJavaScriptEnabled(true);
                // This is the one chrome client kept by MainActivity, so the file picker results
                // the activity forwards reach the page in this dialog.
                webView.setWebChromeClient(MainActivity.getInstance().getUdeskWebChromeClient());
                // Nothing here shows the bar again, so it stays hidden for later page loads in the
                // same view.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String finishedUrl) {
                        super.onPageFinished(view, finishedUrl);
                        loadingBar.setVisibility(View.GONE);
                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // A newer dialog may already have registered its own view, so the
                        // reference is cleared only while it still points at this dialog's view.
                        if (WebViewManager.getInstance().getWebView() == webView) {
                            WebViewManager.getInstance().setWebView(null);
                        }
                    }
                });
                // Registered before the page loads, so lifecycle calls such as onResume reach this
                // view from the start.
                WebViewManager.getInstance().setWebView(webView);

                webView.loadUrl(url);
                dialog.show();
            }
        });
    }
}
