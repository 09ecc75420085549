/*
 * Sends HTTP requests asynchronously, following one redirect and allowing a fixed number of
 * attempts. Builder gathers the method, url, body, retry count and handler, and send() builds an
 * HttpRequest whose constructor queues the first attempt on TaskExecutor at once. Each attempt
 * runs a new HttpClient on a pool thread. Success goes to handler.handleResponse, other failures
 * queue another attempt while any remain, and the last failure goes to handler.handleError, all on
 * the pool thread.
 */
package com.dallatro.sdk.core.net;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequest {

    /**
     * Set by the first redirect and never cleared, so one request follows at most one redirect,
     * and a later redirect code counts as an ordinary failure.
     */
    private boolean retried = false;

    private HttpRequest(
            HttpMethod method, String url,
            Map<String, String> headers,
            final Map<String, String> queryParams,
            int retryCount, final ResponseHandler handler){
        // POST here goes through sendWithBody with an empty body, so its payload comes from the
        // headers map alone via buildBody.
        switch (method){
            case GET:
                sendGet(url, queryParams, headers, retryCount, handler);
                break;
            case POST:
                sendWithBody(url, headers, "", queryParams, retryCount, handler);
                break;
            default:
                break;
        }
    }

    private HttpRequest(String url, String body,
                        final Map<String, String> queryParams,
                        int retryCount, final ResponseHandler handler){
        sendWithBody(url, null, body, queryParams, retryCount, handler);
    }

    private String appendQuery(String url, Map<String, String> params){
        if (url != null && params != null){
            if (!url.contains("?")){
                url += "?";
            } else {
                url += "&";
            }
            for (String key : params.keySet()) {
                url += key + "=" + params.get(key) + "&";
            }
            url = url.substring(0, url.length()-1);
        }
        return url;
    }

    /**
     * Joins URL-encoded name=value pairs with &, so q mapped to "a b" becomes "q=a+b". Returns
     * null for a null map or if UTF-8 were unsupported.
     */
    private String encodeForm(Map<String, String> maps){
        if (maps != null) {
            StringBuilder sb = new StringBuilder();
            try {
                boolean hasParam = false;
                for (Map.Entry<String, String> map : maps.entrySet()) {
                    if (!hasParam) {
                        hasParam = true;
                    } else {
                        sb.append("&");
                    }
                    String name = map.getKey();
                    sb.append(URLEncoder.encode(name, "UTF-8"));
                    sb.append("=");
                    String value = map.getValue();
                    sb.append(URLEncoder.encode(value, "UTF-8"));
                }
                return sb.toString();
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A non-null headers map wins: its entries are form-encoded as the body and the body argument
     * is ignored. Otherwise a non-empty body passes through and an empty one gives null, so
     * nothing is written.
     */
    private String buildBody(Map<String, String> headers, String body) {
        if (headers != null){
            return encodeForm(headers);
        } else if(!TextUtils.isEmpty(body)){
            return body;
        }
        return null;
    }

    private void sendWithBody(
            final String url, final Map<String, String> headers,
            final String body,
            final Map<String, String> queryParams, final int tryCount,
            final ResponseHandler handler) {
        // tryCount counts the attempts left, this one included. The Builder default of 1 gives
        // count 0, so a failure goes straight to handleError. setRetryCount(3) gives three
        // attempts, with tryCount 3, 2 and 1, before handleError.
        final int count = tryCount-1;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // queryParams go on the url, as for GET.
                HttpResponse resp = new HttpClient().post(appendQuery(url, queryParams), buildBody(headers, body), contentType(headers, body), null);
                // Any 2xx code counts as success; 3xx codes other than a followed redirect are
                // treated as failures.
                if (resp.code >= 200 && resp.code < 300) {
                    if (handler != null) {
                        handler.handleResponse(resp);
                    }
                } else {

                    if (!retried && HttpUtils.isRedirect(resp.code)){
                        retried = true;
                        // The redirect reuses tryCount rather than count, so following it does not
                        // use up an attempt.
                        sendWithBody(resp.location, headers, body, queryParams, tryCount, handler);
                    } else {
                        if (count > 0) {
                            sendWithBody(url, headers, body, queryParams, count, handler);
                        } else {
                            if (handler != null) {
                                handler.handleError(resp);
                            }
                        }
                    }
                }
            }
        });
    }

    private void sendGet(
            final String url,
            final Map<String, String> queryParams,
            final Map<String, String> headers,
            final int tryCount, final ResponseHandler handler) {
        final int count = tryCount-1;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final HttpClient client = new HttpClient();
                HttpResponse resp = client.get(appendQuery(url, queryParams), headers);
                // Unlike POST, GET succeeds only on 200 or 204, so another 2xx code such as 201
                // takes the retry and error path.
                if (resp.code == 200 || resp.code == 204) {
                    if (handler != null) {
                        handler.handleResponse(resp);
                    }
                } else {
                    if (!retried && HttpUtils.isRedirect(resp.code)){
                        retried = true;
                        sendGet(resp.location, queryParams, headers, tryCount, handler);
                    } else {
                        if (count > 0) {
                            sendGet(url, queryParams, headers, count, handler);
                        } else {
                            if (handler != null) {
                                handler.handleError(resp);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Mirrors buildBody: a form body built from headers gets no Content-Type, a non-empty body is
     * labelled JSON in UTF-8, and no body gets none.
     */
    private String contentType(Map<String, String> headers, String body){
        if (headers != null){
            return null;
        } else if(!TextUtils.isEmpty(body)){
            return "application/json;charset=utf-8";
        }
        return null;
    }

    public static class Builder {

        private HttpMethod method;
        private String url;
        private String body;
        private Map<String, String> headers;
        private Map<String, String> queryParams;
        private int retryCount = 1;
        private ResponseHandler handler;

        public Builder(HttpMethod method, String url) {
            this.method = method;
            this.url = url;
        }

        public Builder setRetryCount(int count) {
            retryCount = count;
            return this;
        }

        public Builder setHandler(ResponseHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        /**
         * POST with no headers uses the body constructor. Every other case uses the method
         * constructor, which for POST sends the headers map as a form body in place of body.
         */
        public void send() {
            if (method == HttpMethod.POST && headers == null) {
                new HttpRequest(url, body, queryParams, retryCount, handler);
            } else {
                new HttpRequest(method, url, headers, queryParams, retryCount, handler);
            }
        }
    }


}
