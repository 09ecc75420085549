/*
 * Downloads an update APK from a URL into the app's external files directory and opens the system
 * installer on it. updateApk stores the URL. If the unknown-sources permission is present, or the
 * device is older than Android 8.0, it deletes any old file and starts a background thread. That
 * thread streams the download, reports progress to the engine and then fires the install intent.
 * Without the permission it opens the settings screen instead, and onActivityResult later reports
 * the outcome to the engine as 1 or 0.
 */
package com.rallalia.ludocafe.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.LogType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkUpdateUtil {
    /**
     * Same tag that LogUtil uses, taken from LogType.TAG.
     */
    private static String TAG = LogType.TAG.getTypeValue();

    /**
     * Marks the settings screen's result so onActivityResult can recognise it; other request codes
     * are ignored there.
     */
    public static final int REQUEST_INSTALL_PERMISSION = 0x9999;

    /**
     * Set by updateApk but read by the download thread only when it runs, not when it is started.
     */
    private static String needUpdateUrl;
    /**
     * Length of the current download as reported by the server, or -1 when it sends none; it goes
     * out with each progress message.
     */
    private static int apkSize = 0;
    public static final String fileName = "/DominoCafe.apk";

    /**
     * 检测老APK文件信息
     */
    public static void checkOldApkFiles() {
        // Any exception while resolving or deleting the file is printed and then swallowed.
        try {
            File file = getApkFile();

            if (file.exists()) {
                Tools.deleteFile(file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //安装APP权限
    public static boolean checkInstallPermission() {
        // Below Android 8.0 there is no per-app unknown-sources grant, so the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isHasInstallPermissionWithO(MainActivity.getInstance())) {
                // Opens settings and returns false, so updateApk stops. With no activity instance,
                // both helpers see a null context and this returns true, letting the update
                // proceed.
                return startInstallPermissionSettingActivity(MainActivity.getInstance());
            }
        }
        return true;
    }

    /**
     * 开启设置安装未知来源应用权限界面
     */
    private static boolean startInstallPermissionSettingActivity(Context context) {
        if (context == null) return true;
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + MainActivity.getInstance().getPackageName()));
        // The result reaches onActivityResult below only if the activity passes its results on to
        // it.
        MainActivity.getInstance().startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
        return false;
    }

    /**
     * Only REQUEST_INSTALL_PERMISSION is acted on: it sends csharpInstallPermission with 1 when
     * installs are now allowed and 0 otherwise. A later updateApk call is needed to start the
     * download.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_INSTALL_PERMISSION:
                //安装APP权限回调
                Log.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
                // The settings screen answers RESULT_CANCELED whatever the user chose, so the
                // permission itself is checked again.
                if (isHasInstallPermissionWithO(MainActivity.getInstance())) {
                    //授权成功
                    JavaBridge.sendMsgToEngine("csharpInstallPermission", "1");
                } else {
                    //授权失败
                    JavaBridge.sendMsgToEngine("csharpInstallPermission", "0");
                }
                break;
                default:
                    break;
        }
    }

    /**
     * 8.0及以上版本判断是否安装未知来源权限
     *
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static boolean isHasInstallPermissionWithO(Context context) {
        // With no activity this returns false, which checkInstallPermission treats as not
        // permitted.
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * Deletes any old APK, then starts a new plain thread, not the shared pool, for the download
     * and install, and returns at once.
     */
    private static void doUpdateApk() {
        try {
            File file = getApkFile();
            if (file != null) {
                if (file.exists()) {
                    checkOldApkFiles();
                }
            }

            Thread th = new Thread(() -> {
                HttpURLConnection conn = null;
                try {
                    long begin = System.currentTimeMillis();
                    // The URL is read here, inside the thread, so a later updateApk call made
                    // before this point changes which file is fetched.
                    URL url = new URL(needUpdateUrl);

                    conn = (HttpURLConnection) url.openConnection();

                    // Five minutes (5 × 60 × 1000 = 300000 ms) both for connecting and for each
                    // read.
                    conn.setConnectTimeout(5 * 60 * 1000);
                    conn.setReadTimeout(5 * 60 * 1000);
                    conn.connect();

                    int responseCode = conn.getResponseCode();
                    Log.e(TAG, " responseCode " + responseCode);
                    Log.e(TAG, " 下载正常 " + Boolean.toString(responseCode == HttpURLConnection.HTTP_OK));
                    // Only HTTP 200 counts; any other code throws below, so no install is
                    // attempted.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        try (InputStream inputStream = conn.getInputStream();
                             FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                            // Copies in 1 KB chunks. Try-with-resources closes both streams before
                            // the install step runs.
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            int total = 0;
                            // Starting at 0 makes the first chunk report at once, because the
                            // current time minus 0 exceeds 1000; after that, reports come at most
                            // once per second.
                            long notifyTime = 0;
                            apkSize = conn.getContentLength();
                            while ((len = inputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, len);
                                total += len;
                                final long duration = System.currentTimeMillis() - notifyTime;
                                if (duration > 1000) {
                                    notifyTime = System.currentTimeMillis();
                                    Log.e(TAG, " downloading progress = " + total);
                                    // The last bytes are reported only if more than a second has
                                    // passed, so the engine may never see total equal to size.
                                    sendDownLoadProgress(apkSize, total);
                                }
                            }
                        }
                    } else {
                        // Nothing was downloaded, so there is nothing to install.
                        throw new IOException("responseCode " + responseCode);
                    }

                    long end = System.currentTimeMillis();
                    Log.e(TAG, "--------------下载完成-------------" + (end - begin));
                    // Only log lines go to the main thread; installApp itself runs on this
                    // download thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "--------------完成-------------" + (end - begin));
                            Log.e(TAG, "下载完成，耗时：" + (end - begin));
                        }
                    });

                    // Reached only after a 200 response and a complete copy; any exception skips
                    // the install and is printed.
                    installApp();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure alike.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

            });

            // Exceptions raised before the thread starts are ignored without logging.
            th.start();
        } catch (Exception e) {
        }
    }


    /**
     * 更新APK
     */
    public static void updateApk(String url) {
        // Stored first so the download thread can read it once it starts.
        needUpdateUrl = url;
        if (checkInstallPermission()) {
            doUpdateApk();
        } else {
            Log.e("Error", "not permission");
        }
    }

    private static File getApkFile() {
        // getExternalFilesDir(null) is the app's own external directory, so the fixed file name is
        // reused and overwritten by every update.
        return new File(MainActivity.getInstance().getExternalFilesDir(null), fileName);
    }

    /**
     * 安装逻辑
     */
    private static void installApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File app = getApkFile();

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Only this branch checks that the file exists; on older versions the intent is
                // sent even if the file is missing.
                if (!app.exists()) {
                    Log.e(TAG, "apk file not found!!!");
                    return;
                } else {
                    Log.e(TAG, "apk file found!!!  START INSTALL");
                }

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority string must match a provider declared as the package name plus
                // .fileprovider, or getUriForFile throws.
                Uri apkUri = FileProvider.getUriForFile(MainActivity.getInstance(), MainActivity.getInstance().getPackageName() + ".fileprovider", app);//在AndroidManifest中的android:authorities值
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(app), "application/vnd.android.package-archive");
            }

            MainActivity.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the text "size-loaded", for example 5000000-1024 after the first 1 KB chunk, or
     * -1-1024 when the length is unknown.
     */
    private static void sendDownLoadProgress(int size, int load) {
        JavaBridge.sendMsgToEngine("DownloadProgress", String.format("%d-%d", size, load));
    }

}
