/*
 * Compresses bytes with a default-setting Deflater, draining it in 1024-byte chunks, and offers a
 * helper that compresses a string and returns Base64 text.
 */
package com.dallatro.sdk.core.compress;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public class DeflateUtil {

    /**
     * Bytes come from the platform default charset, and Base64.DEFAULT output contains line
     * breaks.
     */
    public static String encodeBase64(String data) {
        return Base64.encodeToString(deflate(data.getBytes()), Base64.DEFAULT);
    }

    /**
     * Returns null for null or empty input, and also when compression throws.
     */
    public static byte[] deflate(byte[] input) {

        byte[] ret = null;
        ByteArrayOutputStream os = null;

        if (input != null && input.length > 0) {
            Deflater compressor = new Deflater();
            compressor.reset();
            compressor.setInput(input);
            // finish() marks the end of input, so deflate() drains all remaining output and
            // finished() eventually becomes true, which ends the loop.
            compressor.finish();
            try {
                os = new ByteArrayOutputStream(input.length);
                byte[] buf = new byte[1024];
                while (!compressor.finished()) {
                    int count = compressor.deflate(buf);
                    os.write(buf, 0, count);
                }
                ret = os.toByteArray();
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        ErrorLogger.log(e);
                    }
                }
                compressor.end();
            }
        }

        return ret;
    }
}
