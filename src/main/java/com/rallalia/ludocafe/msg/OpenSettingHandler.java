package com.rallalia.ludocafe.msg;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.enums.PermissionRequestCodeType;
import com.rallalia.ludocafe.utils.PermissionUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开通知设置: with notifications on it answers at once; otherwise it asks for the notification
 * permission (Android 13+) and answers from onRequestPermissionsResult, or opens the app's
 * notification settings on older systems. The answer is {"ret": 0} when notifications are on and
 * {"ret": -1} when they stay off.
 */
public class OpenSettingHandler implements IMsgHandler {
    private static String TAG = LogType.TAG.getTypeValue();

    @Override
    public void handleMsg(MsgType msgType, String msg) {
        MainActivity activity = MainActivity.getInstance();
        // With notifications already enabled the reply is sent at once, with no prompt and no
        // settings screen.
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            callUnity(true);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Returns without replying; the reply is sent later from onRequestPermissionsResult.
            PermissionUtil.getPermission(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PermissionRequestCodeType.NOTICE_PERMISSION);
        } else {
            // Below Android 13 there is no runtime notification permission; this only opens
            // settings, and nothing here replies after the user returns.
            openNotificationSettings(activity);
        }
    }

    @Override
    public void reset() {

    }

    private static void openNotificationSettings(MainActivity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            // Before Android 8 there is no notification settings screen for one app.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // A failed launch is only logged, and no reply is sent.
            Log.e(TAG, "open notification settings failed: " + e.getMessage());
        }
    }

    /**
     * requestCode and permissions are not read: grantResults[0] is taken as the result for
     * POST_NOTIFICATIONS.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array (the request was interrupted) counts as a denial.
        callUnity(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    private static void callUnity(boolean isOpen) {
        String returnFunStr = JavaBridge.getReturnMsgType(MsgType.OPEN_SETTING);
        // Nothing is waiting for the reply when no callback was registered.
        if (returnFunStr.equals("")) {
            return;
        }
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            json.put("returnFunStr", returnFunStr);
            data.put("ret", isOpen ? 0 : -1);
            json.put("data", data);
        } catch (JSONException e) {
            // On a JSON error the partly built object is still sent below.
            e.printStackTrace();
        }
        // receiveObjStr and receiveCsharpStr name the engine object and method that receive the
        // reply.
        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
    }
}
