/*
 * Runs one blocking GET or POST over HttpURLConnection and turns any exception into an
 * HttpResponse rather than throwing. post and get record lastUrl, open the connection through
 * openConnection, add headers, connect, and hand off to readResponse. readResponse reads the
 * status, the Date header, any redirect target and either the body or the error text, then
 * disconnects. Failures anywhere along this path become a response built by buildErrorResponse.
 */
package com.dallatro.sdk.core.net;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

class HttpClient {

    /**
     * The url this client last requested; each request makes its own client, so a redirect is
     * resolved against its own url.
     */
    private String lastUrl;

    /**
     * Code stays 0, which callers treat as a failure.
     */
    private HttpResponse buildErrorResponse (Exception e){
        HttpResponse resp = new HttpResponse();
        resp.exception = e;
        resp.errorMsg = e.getMessage();
        return resp;
    }

    /**
     * Codes below 400 read the input stream into body, and 400 and above read the error stream
     * into errorMsg, so a 404 leaves body null and errorMsg holding the server's error text. An
     * IOException here replaces the whole response, which drops the code already read.
     */
    private HttpResponse readResponse(HttpURLConnection con){
        HttpResponse resp = new HttpResponse();
        try {
            resp.code = con.getResponseCode();
            // getDate gives the Date header as epoch milliseconds, or 0 when the header is absent.
            resp.datetime = con.getDate();
            // Location is resolved against lastUrl, the url this request was sent to.
            if (HttpUtils.isRedirect(resp.code)){
                resp.location =  HttpUtils.getLocation(con, lastUrl);
            }
            con.getContentLength();
            if (resp.code < 400) {
                resp.body = HttpUtils.readStream(con.getInputStream());
            } else {
                resp.errorMsg = HttpUtils.readStream(con.getErrorStream());
            }
        } catch (IOException e) {
            resp = buildErrorResponse(e);
        } finally{
            if (con != null) {
                con.disconnect();
            }
        }
        return resp;
    }

    /**
     * Connect and read timeouts are 5000 ms each, and a malformed url throws here and is caught by
     * the caller.
     */
    private HttpURLConnection openConnection(String url, String type) throws IOException {
        URL urlObj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
        con.setRequestMethod(type);
        con.setUseCaches(false);
        con.setConnectTimeout(5000);
        con.setReadTimeout(5000);
        if (type.equals("POST")) {
            con.setDoOutput(true);
        }
        return con;
    }

    /**
     * Properties are applied in map order, and setRequestProperty replaces an earlier value of the
     * same name, so a Content-Type entry here overrides the contentType argument that post sets
     * before it.
     */
    private void applyHeaders(HttpURLConnection con, Map<String, String> headers){
        if (headers != null) {
            for (String key : headers.keySet()){
                con.setRequestProperty(key, headers.get(key));
            }
        }
    }

    HttpResponse post(String url, String body, String contentType, Map<String, String> headers) {
        BufferedWriter writer = null;
        HttpURLConnection con = null;
        HttpResponse resp;
        try {
            lastUrl = url;
            con = openConnection(url, "POST");
            con.setDoOutput(true);
            con.setUseCaches(false);
            // Request properties must be set before connect(), because HttpURLConnection rejects
            // them afterwards.
            if (!TextUtils.isEmpty(contentType)){
                con.setRequestProperty("Content-Type", contentType);
            }
            if (headers != null) {
                applyHeaders(con, headers);
            }
            con.connect();
            if (!TextUtils.isEmpty(body)) {
                writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), "UTF-8"));
                writer.write(body);
                writer.flush();
            }
            // This must follow the write, because getResponseCode completes the request and the
            // output stream can no longer be opened after that.
            resp = readResponse(con);
        } catch (Exception e) {
            resp = buildErrorResponse(e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // readResponse disconnects on its own path; this covers a failed connect or write.
            if (con != null) {
                con.disconnect();
            }
        }
        return resp;
    }

    HttpResponse get(String url, Map<String, String> headers){
        HttpResponse resp;
        HttpURLConnection con = null;
        try {
            lastUrl = url;
            con = openConnection(url, "GET");
            if (headers != null) {
                applyHeaders(con, headers);
            }
            con.connect();
            // readResponse disconnects in its own finally, so only the catch below needs to
            // disconnect.
            resp = readResponse(con);
        } catch (Exception e) {
            resp = buildErrorResponse(e);
            if (con != null) {
                con.disconnect();
            }
        }
        return resp;
    }
}
