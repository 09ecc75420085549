package com.rallalia.ludocafe.utils;

import android.util.Log;

import com.rallalia.ludocafe.enums.LogType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the game server. Paths are relative to httpUrlRoot, which ends with "/".
 */
public class HttpUtil {
    private static String TAG = LogType.TAG.getTypeValue();

    /**
     * Root URL of the game server; a run points it at a server on this machine.
     */
    public static String httpUrlRoot = "http://127.0.0.1:8080/";

    public static String getHttpUrlRoot() {
        return httpUrlRoot;
    }

    /**
     * URL-encodes the value as UTF-8, for use in a query string.
     */
    public static String getEncodeValue(String value) {
        try {
            // A null value throws here. UTF-8 is a charset Java always supports, so the catch is
            // not reached in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Blocking GET of root + path; returns the body, or "" when the request fails. Must not be
     * called on the main thread.
     */
    public static String httpGet(String path) {
        HttpURLConnection conn = null;
        try {
            // The path is appended unchanged, so query values must already be encoded with
            // getEncodeValue.
            URL url = new URL(getHttpUrlRoot() + path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connecting and reading each get 10 s. A stalled server lands in the catch and yields
            // "".
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            // This throws on a 4xx or 5xx status, so error bodies are never returned; the caller
            // gets "".
            InputStream inputStream = conn.getInputStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            String body = new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
            Log.d(TAG, "httpGet " + url + " -> " + body);
            return body;
        } catch (Exception e) {
            Log.e(TAG, "httpGet " + path + " failed: " + e.getMessage());
            return "";
        } finally {
            // Runs on every path, after a failure too.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
