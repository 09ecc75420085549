package com.rallalia.ludocafe.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.dallatro.orion.sdk.oversea.main.OrionCore;
import com.dallatro.orion.sdk.oversea.main.OrionDeviceUtil;
import com.rallalia.ludocafe.Calendar.CalendarManager;
import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.MsgType;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts, small system actions asked for by the engine, and the text files kept in the
 * app's external files dir.
 */
public class Tools {
    public static final String TAG = LogType.TAG.getTypeValue();

    /**
     * The ad id; stays "unknown" until getGaID has fetched it on its background thread.
     */
    public static volatile String gaId = "unknown";

    /**
     * File that keeps the guest account from guestUpdate, so it outlives a restart.
     */
    private static final String GUEST_ACCOUNT_FILE = "guestAccount.txt";

    /**
     * The ad id cannot be read on the main thread, so it is fetched on a new thread and written to
     * gaId when it arrives.
     */
    public static void getGaID(final Activity activity) {
        // The application context keeps the thread from holding on to the activity.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = OrionCore.getInstance().getGAID(context);
                    // A null or empty result keeps the previous value, which is "unknown" at
                    // first.
                    if (id != null && !id.equals("")) {
                        gaId = id;
                    }
                    Log.d(TAG, "gaId = " + gaId);
                } catch (Exception e) {
                    Log.e(TAG, "getGaID error: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Returns the ad id, not a hardware id, so it reads "unknown" until getGaID has finished.
     */
    public static String GetDeviceID() {
        return gaId;
    }

    public static String getMac(Context context) {
        return OrionDeviceUtil.getMac(context);
    }

    public static String getVersionName(Context context) {
        return OrionDeviceUtil.getAppVersionName(context);
    }

    /**
     * Reads the text file of that name in the app's external files dir; "" when it is missing or
     * cannot be read.
     */
    public static String readSdcard(String name) {
        File file = new File(MainActivity.getInstance().getExternalFilesDir(null), name);
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoded as UTF-8, the charset writeSdcard encodes with.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "readSdcard " + name + " error: " + e.getMessage());
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Writes the text, replacing the file of that name in the app's external files dir.
     */
    public static void writeSdcard(String name, String text) {
        File file = new File(MainActivity.getInstance().getExternalFilesDir(null), name);
        OutputStream out = null;
        try {
            // Opening the stream already empties an existing file.
            out = new FileOutputStream(file);
            // A null text throws here; the exception is only logged, and the file is left empty
            // because it was truncated on open.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "writeSdcard " + name + " error: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Takes a full path, not a name inside the external files dir as readSdcard does. A failure,
     * including a missing file, is only logged.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (!file.delete()) {
            Log.e(TAG, "deleteFile failed: " + path);
        }
    }

    /**
     * guestUpdate sends {"guestAccount": "..."}; the account is kept in a file and handed back by
     * getGuestAccount, also after a restart.
     */
    public static void setUserInfo(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            // optString gives "" when guestAccount is absent, so such a message clears the stored
            // account.
            writeSdcard(GUEST_ACCOUNT_FILE, json.optString("guestAccount"));
        } catch (JSONException e) {
            // Invalid JSON leaves the stored account untouched.
            Log.e(TAG, "setUserInfo error: " + msg);
        }
    }

    public static String getGuestAccount() {
        // Gives "" when nothing was stored yet or the file cannot be read.
        return readSdcard(GUEST_ACCOUNT_FILE);
    }

    public static boolean isContainPackName(String packName) {
        try {
            // Succeeds only for a package that is installed and visible to this app.
            MainActivity.getInstance().getPackageManager().getPackageInfo(packName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's page in the market app, or the web page when no market app answers.
     */
    public static void jumpToMarket() {
        MainActivity activity = MainActivity.getInstance();
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no market app, open the web page");
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e2) {
                Log.e(TAG, "jumpToMarket failed");
            }
        }
    }

    /**
     * Vibrates for {"time": ms}.
     */
    public static void doVibrator(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            // optLong gives 0 when time is missing or not a number. createOneShot rejects 0 with
            // an exception, which is only logged.
            long time = json.optLong("time");
            Vibrator vibrator = (Vibrator) MainActivity.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect exists only from API 26; older devices use vibrate(long).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(time);
            }
        } catch (Exception e) {
            Log.e(TAG, "doVibrator error: " + e.getMessage());
        }
    }

    /**
     * Views {"url"} in the browser.
     */
    public static void openWebPage(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            // Any failure, such as invalid JSON or no app for the uri, is only logged.
            Uri uri = Uri.parse(json.optString("url"));
            MainActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Log.e(TAG, "openWebPage error: " + e.getMessage());
        }
    }

    public static void addCalendarEvent(String msg) {
        // msg is passed on unchanged; CalendarManager defines its format.
        CalendarManager.openCalendarEventForm(MainActivity.getInstance(), msg);
    }

    /**
     * Empties the app's cache dir; the dir itself stays.
     */
    public static void clearCache() {
        File[] files = MainActivity.getInstance().getCacheDir().listFiles();
        // listFiles gives null when the dir cannot be listed; nothing is deleted then.
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteRecursive(file);
        }
    }

    /**
     * Children are deleted first because File.delete fails on a directory that is not empty.
     * Failed deletes are ignored.
     */
    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Copies {"text"} to the clipboard.
     */
    public static void setClipboard(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            ClipboardManager clipboard = (ClipboardManager) MainActivity.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            // A missing text gives "", so the clipboard is then set to an empty clip.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", json.optString("text")));
        } catch (Exception e) {
            Log.e(TAG, "setClipboard error: " + e.getMessage());
        }
    }

    /**
     * Answers the systemInfo callback with
     * {"model", "brand", "osVersion", "apkVersion", "language", "gaId", "pushToken"}.
     */
    public static void getSystemInfo(String msg) {
        // msg is not read.
        String returnFunStr = JavaBridge.getReturnMsgType(MsgType.SYSTEM_INFO);
        // Nothing is waiting for the reply when no callback was registered.
        if (returnFunStr.equals("")) {
            return;
        }
        MainActivity activity = MainActivity.getInstance();
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("model", OrionDeviceUtil.getModel());
            data.put("brand", OrionDeviceUtil.getBrand());
            data.put("osVersion", OrionDeviceUtil.getOsVersion());
            data.put("apkVersion", getVersionName(activity));
            data.put("language", OrionDeviceUtil.getLanguage(activity));
            // May still be "unknown" if getGaID has not finished.
            data.put("gaId", gaId);
            data.put("pushToken", NotificationUtil.getPushToken());
            json.put("returnFunStr", returnFunStr);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
    }
}
