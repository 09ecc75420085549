/*
 * Stores string-keyed values on disk so they outlast the process, with an optional time-to-live.
 * Every put overload turns its value into bytes and passes them to write, which names the file by
 * hashing the key and adds the expiry prefix. Every getter goes through read, which checks and
 * strips that prefix before decoding. Failures are logged, not thrown: a failed read answers null,
 * like a missing key. Read a key with the getter that matches the put overload that stored it.
 */
package com.dallatro.sdk.core.cache;

import android.content.Context;

import com.dallatro.sdk.core.compress.ErrorLogger;
import com.dallatro.sdk.core.compress.Hashing;

import org.json.JSONArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * File-backed key/value cache: one file per key in a folder under the app's cache dir. Each file
 * starts with an 8-byte expiry time in milliseconds (0 = never), followed by the value's bytes
 * (UTF-8 text for strings and JSON arrays, Java serialization for objects). An expired entry is
 * deleted when read and reads as null.
 */
public class CoreCache {

    /**
     * Two instances made with the same cacheName share this folder and so see each other's
     * entries.
     */
    private final File dir;

    private CoreCache(File dir) {
        this.dir = dir;
    }

    public static CoreCache get(Context ctx, String cacheName) {
        // The folder sits under the app's cache directory, which the platform may clear when
        // storage runs low, so any entry can vanish before it expires.
        File dir = new File(ctx.getCacheDir(), cacheName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new CoreCache(dir);
    }

    public void put(String key, String value) {
        // Stored with expiry 0, so the value lasts until it is overwritten or the file is removed.
        write(key, value.getBytes(StandardCharsets.UTF_8), 0);
    }

    public void put(String key, JSONArray value) {
        put(key, value.toString());
    }

    public void put(String key, JSONArray value, int saveTime) {
        write(key, value.toString().getBytes(StandardCharsets.UTF_8), saveTime);
    }

    /**
     * If writeObject throws, for example NotSerializableException from a field in the object
     * graph, the exception is logged and write is never called, so any earlier value for the key
     * stays.
     */
    public void put(String key, Serializable value, int saveTime) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.close();
            write(key, bos.toByteArray(), saveTime);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public JSONArray getAsJSONArray(String key) {
        String text = getAsString(key);
        if (text == null) {
            return null;
        }
        try {
            // Malformed text is logged and answered as null, the same as a missing key.
            return new JSONArray(text);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    private File fileOf(String key) {
        // Hashing turns any key, even one with "/" or other characters not allowed in file names,
        // into a fixed 64-character file name.
        return new File(dir, Hashing.hash(key));
    }

    /**
     * saveTime is in seconds; 0 keeps the value until it is overwritten.
     */
    private void write(String key, byte[] data, int saveTime) {
        // Example: saveTime 60 at clock 1,000,000 ms gives expiry 1,060,000. The 1000L keeps the
        // product in long, so large saveTime values cannot overflow int. Zero or a negative
        // saveTime gives 0, meaning no expiry.
        long expiry = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
        OutputStream os = null;
        try {
            // Recreates the folder in case it was removed after get, for example when the cache
            // was cleared.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // FileOutputStream truncates an existing file, so putting the same key again replaces
            // both the value and its expiry.
            os = new FileOutputStream(fileOf(key));
            // ByteBuffer writes big-endian, the same order read uses to decode the prefix.
            os.write(ByteBuffer.allocate(8).putLong(expiry).array());
            os.write(data);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        }
    }

    /**
     * The value's bytes, or null when the key is missing, unreadable or expired.
     */
    private byte[] read(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            byte[] all = bos.toByteArray();
            // A file shorter than the 8-byte header, such as one whose write failed after it was
            // opened, reads as null but is left on disk.
            if (all.length < 8) {
                return null;
            }
            long expiry = ByteBuffer.wrap(all, 0, 8).getLong();
            // An entry counts as expired only once the clock is strictly past the expiry. The
            // stream is closed and set to null before the delete, so the finally block does not
            // close it a second time.
            if (expiry > 0 && System.currentTimeMillis() > expiry) {
                is.close();
                is = null;
                file.delete();
                return null;
            }
            // Strips the 8-byte header. A stored empty string leaves a zero-length array, so
            // getAsString answers "" rather than null.
            byte[] data = new byte[all.length - 8];
            System.arraycopy(all, 8, data, 0, data.length);
            return data;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        }
    }
}
