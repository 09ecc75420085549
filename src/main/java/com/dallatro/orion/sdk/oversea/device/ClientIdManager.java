/*
 * Produces one client id per install and keeps it in two places. One is the RequestQueue cache
 * under the key clientId; the other is a clientId file in external storage, used only with read
 * and write storage permission. getClientId returns the in-memory value, else the cached one, else
 * the file's, else a newly generated id saved to both places. refreshClientId reconciles the two
 * copies, and the cache wins when they differ. Both public methods are synchronized on the
 * singleton, and the cache copy works only after RequestQueue.init has run.
 */
package com.dallatro.orion.sdk.oversea.device;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dallatro.orion.sdk.oversea.cache.RequestQueue;
import com.dallatro.orion.sdk.oversea.util.Logger;
import com.dallatro.sdk.core.compress.Hashing;
import com.dallatro.sdk.core.compress.PermissionsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * @desc: 产生客户端id， 备用id
 **/
public class ClientIdManager {

    /**
     * Created lazily by double-checked locking; volatile makes the fully built instance visible to
     * other threads.
     */
    private static volatile ClientIdManager instance;
    /**
     * Kept for the life of the singleton once set, so getClientId reads storage only until an id
     * is found.
     */
    private String clientId;//客户端id
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static ClientIdManager getInstance() {
        if (instance == null) {
            synchronized (ClientIdManager.class) {
                if (instance == null) {
                    instance = new ClientIdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Hashes a random UUID joined to the current time in milliseconds, as text of the form
     * uuid&millis, so the input differs on every call; the result's format depends on
     * Hashing.hash.
     */
    private String generateClientId(Context ctx) {
        StringBuilder builder = new StringBuilder();
        builder.append(UUID.randomUUID().toString()).append("&").append(System.currentTimeMillis());

        return Hashing.hash(builder.toString());
    }

    /**
     * 存储client id;
     *
     * @param ctx
     * @param id
     */
    private void saveClientId(Context ctx, String id) {
        // The cache write comes first and does not depend on permissions, so the id is kept even
        // when the file write is refused.
        storeClientId(id);
        writeClientIdToFile(ctx, id);
    }

    private void storeClientId(String id) {
        try {
            RequestQueue.store("clientId", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String readCachedClientId() {
        String data = "";
        try {
            data = RequestQueue.decrypt("clientId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 保存clientId到备用文件
     *
     * @param ctx
     * @param clientId
     */
    private boolean writeClientIdToFile(Context ctx, String clientId) {
        // Without an id, or without both storage permissions, nothing is written and false is
        // returned.
        if (TextUtils.isEmpty(clientId) || !PermissionsUtil.hasPermissions(ctx, permissions))
            return false;


        try {
            // With external storage not mounted, the method returns true although nothing was
            // written.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {


                return true;
            }

            String dir = getStorageDir(ctx);
            if (TextUtils.isEmpty(dir)) {//目录为空
                return false;
            }

            // success ends up reflecting the last creation attempt and whether the write threw.
            boolean success = true;
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                success = dirFile.mkdirs();//创建
            }

            File jsonFile = new File(dirFile, "clientId");
            if (!jsonFile.exists()) {
                success = jsonFile.createNewFile();
            }

            FileOutputStream fos = null;
            try {
                // FileOutputStream truncates an existing file, so the new id replaces the old
                // content.
                fos = new FileOutputStream(jsonFile);
                // getBytes uses the platform default charset, which readClientIdFromFile also uses
                // when it reads the file back.
                fos.write(clientId.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            } finally {
                // An IOException from close reaches the outer catch and makes the result false.
                if (fos != null)
                    fos.close();
            }

            return success;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Below Android 10 (Q) the file lives in an orion folder at the root of shared external
     * storage. From Q on, it goes in the app-specific external files directory, requested with
     * Environment.MEDIA_MOUNTED as the type argument. Returns empty text when that directory is
     * null or missing, which callers treat as no place to read or write.
     */
    private String getStorageDir(Context ctx) {
        String dir;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            dir = Environment.getExternalStorageDirectory() + File.separator + "orion";
        } else {
            File filesDir = ctx.getExternalFilesDir(Environment.MEDIA_MOUNTED);

            if (filesDir != null && filesDir.exists()) {
                dir = filesDir.getPath();

            } else
                return "";
        }

        return dir;
    }

    private String readClientIdFromFile(Context ctx) {
        String clientId = "";
        if (!PermissionsUtil.hasPermissions(ctx, permissions)) {
            return clientId;
        }

        InputStream fis = null;
        BufferedReader reader = null;
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return clientId;
            }

            String dir = getStorageDir(ctx);
            if (TextUtils.isEmpty(dir)) {//目录为空
                return clientId;
            }

            InputStreamReader isr = null;
            try {
                File dirFile = new File(dir);
                File clientIdFile = new File(dirFile, "clientId");
                if (!clientIdFile.exists()) {
                    return clientId;
                }

                fis = new FileInputStream(clientIdFile);
                isr = new InputStreamReader(fis);
                reader = new BufferedReader(isr);

                StringBuilder content = new StringBuilder();
                String string;
                // Lines are joined with no separator, so an id written without newlines reads back
                // unchanged and a trailing newline is dropped.
                while ((string = reader.readLine()) != null) {
                    content.append(string);
                }
                clientId = content.toString();

            } catch (Exception e) {
                // A read failure leaves the result empty, which getClientId treats as no file id.
                Logger.logException(e);
            } finally {
                // Each stream is closed separately, so a failure in one close does not skip the
                // others.
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


        return clientId;
    }


    /**
     * 获取客户端id
     *
     * @param ctx
     * @return
     */
    public synchronized String getClientId(Context ctx) {

        try {
            // Sources are tried from cheapest to most costly, and the first non-empty one wins.
            if (!TextUtils.isEmpty(clientId))////1优先使用
                return clientId;

            clientId = readCachedClientId();//2其次尝试使用加密字段
            if (!TextUtils.isEmpty(clientId))
                return clientId;

            clientId = readClientIdFromFile(ctx);//2.如果缓存中没有，则尝试使用存储权限读取文件中的备选clientId
            // A newly generated id is saved to cache and file; an id recovered from the file is
            // copied back to the cache so the next lookup finds it there.
            if (TextUtils.isEmpty(clientId)) {//3.使用默认UUID生成、加密
                clientId = generateClientId(ctx);
                saveClientId(ctx, clientId);//存储client id

            } else {//保存到缓存
                storeClientId(clientId);
            }
        } catch (Exception e) {
            // If a step throws, whatever clientId holds at that point, possibly empty, is
            // returned.
            Logger.logException(e);
        }
        return clientId;
    }

    /**
     * 刷新clientId
     * 1.如果缓存中有clientId，则使用该缓存，并且把缓存写入到备选clientId（备选文件或者文档）
     * 2.如果缓存中没有，则尝试使用存储权限读取文件中的备选clientId
     * 3.如果都没有，生成新的clientId并且存入缓存和备选clientId
     *
     * @param ctx
     */
    public synchronized void refreshClientId(Context ctx) {

        // Unlike getClientId, this always reads both stored copies and ignores the in-memory
        // value, then acts on which copies are present.
        try {
            String savedClientId = readCachedClientId();//1. 已存储的clientId
            String fileClientId = readClientIdFromFile(ctx);//2. 文件的clientId

            /**
             * 主clientId 和备用clientId 都没有，创建新id并且保存
             */
            if (TextUtils.isEmpty(savedClientId) && TextUtils.isEmpty(fileClientId)) {
                // Neither copy exists, so a new id goes to both.
                clientId = generateClientId(ctx);
                saveClientId(ctx, clientId);
                return;
            } else if (!TextUtils.isEmpty(savedClientId) && !TextUtils.isEmpty(fileClientId)) {//两者都不为空
                // Both exist: the cached id is used, and when the file differs the code falls
                // through to overwrite the file with it.
                clientId = savedClientId;
                if (savedClientId.equals(fileClientId))
                    return;//相等，直接退出
            } else if (TextUtils.isEmpty(savedClientId)) {
                // Only the file holds an id: it is adopted and copied to the cache, and the file
                // is left as is.
                clientId = fileClientId;
                storeClientId(fileClientId);//保存到主clientId
                return;
            } else if (!TextUtils.isEmpty(fileClientId)) {
                return;//备用id已存在，直接退出
            } else {
                // Only the cache holds an id: it is adopted and falls through to be written to the
                // file.
                clientId = savedClientId;
            }

            // Reached when the file is missing or differs from the cache. The write result is
            // ignored, so a refused write leaves the file as it was.
            writeClientIdToFile(ctx, clientId);//保存到备用id

        } catch (Exception e) {
            Logger.logException(e);
        }

    }
}
