/*
 * Keeps push-notification state in static fields: the FCM token, fetched asynchronously by
 * initMessage, and launch parameters taken from the "notificationData" extra of the main
 * activity's intent. checkNotificationClick parses that extra, stores its nested "data" object
 * together with the activity's pause flag, reports the click to the server, and then blanks the
 * extra so the same intent is not handled twice. getAppLaunchParams later passes the stored
 * parameters to Unity once and clears them, so it only has something to send after a click has
 * been processed. Click and receive reports are sent as GET requests on new background threads.
 */
package com.rallalia.ludocafe.utils;

import android.content.Intent;
import android.util.Log;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.ErrorMsgType;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.MsgType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {
    private static String TAG = LogType.TAG.getTypeValue();
    private static String pushToken = "";

    private static JSONObject launchParams = null;

    public static String getPushToken() {
        return pushToken;
    }

    public static void initMessage() {
        try {
            // Fetch the FCM registration token and keep it as the push token
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // On failure the previous token stays in place, which is the empty string if
                    // no fetch has succeeded yet.
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    setPushToken(task.getResult());
                }
            });
        } catch (Exception error) {
        }
    }

    public static void checkNotificationClick(){
        Intent intent = MainActivity.getInstance().getIntent();
        // The extra is expected to be JSON with "data" (itself JSON text), "notificationId" and
        // "msgType" fields.
        String data = intent.getStringExtra("notificationData");
        Log.e("UnityNotificationData", "notificationData->" + data);
        if (data != null && !data.equals("")) {
            try {
                JSONObject dataJson = new JSONObject(data);
                if(dataJson.optString("data")!=null){
                    // The "data" field holds JSON as a string, so it is parsed a second time here.
                    launchParams = new JSONObject(dataJson.optString("data"));
                    if(MainActivity.getInstance()!=null){
                        launchParams.put("isPause",MainActivity.getInstance().getIsOnPause());
                    }
                }
                // Missing fields reach the server as empty strings, because optString returns ""
                // for absent keys.
                clickMessageHttp(dataJson.optString("notificationId"), dataJson.optString("msgType"));
            } catch (JSONException e) {

            }
        }
        // Blanking the extra means a later call on the same intent fails the empty check and does
        // nothing.
        intent.putExtra("notificationData", "");
    }

    public static void getAppLaunchParams() {
        JSONObject json = new JSONObject();
        String returnFunStr = JavaBridge.getReturnMsgType(MsgType.FRIEND_OFFLINE_INFO);
        // An empty callback name ends the call without any reply to Unity.
        if (returnFunStr.equals("")) {
            return;
        }
        if (launchParams == null) {
            JavaBridge.backErrorJson(returnFunStr, ErrorMsgType.NO_FRIEND_OFFLINE_INFO.getMsgType());
        } else {
            System.out.println("launchParams=" + launchParams.toString());
            try {
                json.put("returnFunStr", returnFunStr);
                // The parameters travel as a JSON string inside the outer object, not as a nested
                // object.
                json.put("data", launchParams.toString());
                UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Clearing makes the parameters deliverable only once; a second call gets the error
            // reply.
            launchParams = null;
        }
    }

    public static void setPushToken(String token) {
        pushToken = token;
    }

    public static void clickMessageHttp(String notificationId, String msgType) {
        // String.valueOf turns a null id or type into the text "null" before it is encoded.
        notificationMessageHttp("notification/clickMessage.do?notificationId=" + HttpUtil.getEncodeValue(String.valueOf(notificationId))
                + "&msgType=" + HttpUtil.getEncodeValue(String.valueOf(msgType)));
    }

    public static void receiveMessageHttp(String notificationId, String msgType) {
        notificationMessageHttp("notification/receiveMessage.do?notificationId=" + HttpUtil.getEncodeValue(String.valueOf(notificationId))
                + "&msgType=" + HttpUtil.getEncodeValue(String.valueOf(msgType)));
    }

    private static void notificationMessageHttp(final String requestUrl) {
        // The request runs off the caller's thread, and its failures are only printed, never
        // reported back.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtil.httpGet(requestUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

}
