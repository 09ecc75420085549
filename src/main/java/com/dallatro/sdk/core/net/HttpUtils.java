/*
 * Package-private helpers for following HTTP redirects by hand and reading a response body as
 * text.
 */
package com.dallatro.sdk.core.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

class HttpUtils {

    static boolean isRedirect(int code) {
        // Covers 301, 302, 303, 307 and 308; the last two are literals because HttpURLConnection
        // defines no constants for them.
        return code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == HttpURLConnection.HTTP_SEE_OTHER || code == 307 || code == 308;
    }

    /**
     * The Location header resolved against the url that was requested; null without the header.
     */
    static String getLocation(HttpURLConnection con, String lastUrl) throws IOException {
        String location = con.getHeaderField("Location");
        if (location == null) {
            return null;
        }
        return new URL(new URL(lastUrl), location).toString();
    }

    /**
     * The whole stream as UTF-8 text; a null stream gives null.
     */
    static String readStream(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The stream is closed here even when reading fails, so callers must not reuse it.
            in.close();
        }
    }
}
