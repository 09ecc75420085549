/*
 * Two-way message channel between the Unity side and Java. receiveLua decodes an incoming
 * URL-encoded JSON message, records its callback name under the message type in returnMsgDic, and
 * dispatches the data to the handler of each MsgType whose key matches. backError later looks up
 * that callback name to report failures to the Global object's ReceiveJava method, while
 * sendMsgToEngine pushes events to the AndroidNativeHelper object's OnReceiveMsg method. Because
 * the map is shared static state, an error can only be routed back after receiveLua has seen a
 * message of that type.
 */
package com.rallalia.ludocafe;

import android.util.Log;

import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.msg.IMsgHandler;
import com.rallalia.ludocafe.msg.MsgHandlerPool;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaBridge {
    public static String unityObjName = "AndroidNativeHelper";
    /**
     * Maps a message type key to the callback function name from its latest incoming message; each
     * new message of the same type overwrites the entry.
     */
    public static Map<String, String> returnMsgDic = new HashMap<String, String>();

    public static String receiveObjStr = "Global";
    public static String receiveCsharpStr = "ReceiveJava";

    public static String userId = "";

    /**
     * 收到unity发来的消息
     */
    public static void receiveLua(String jsonStr) {
        try {
            // The payload arrives URL-encoded, so it is decoded before parsing; malformed JSON
            // ends in the catch below.
            String decoded = URLDecoder.decode(jsonStr, "UTF-8");

            Log.e("Unity", "receiveLua");

            JSONObject json = new JSONObject(decoded);
            String key = json.optString("msgtype");
            JSONObject data = json.optJSONObject("data");
            if (key == null || key.isEmpty()) {
                Log.e("Unity", "emptyKey");
                return;
            }
            if (data == null){
                Log.e("Unity", "emptyData");
                return;
            }

            // optString yields an empty string when callbackfun is absent, and that empty name
            // makes getReturnMsgType report no callback later.
            String returnFun = data.optString("callbackfun");
            // 将消息的返回方法注册
            JavaBridge.returnMsgDic.put(key, returnFun);

            JavaBridge.handleInMsg(key, data.toString());
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("Unity", "receive error " + jsonStr);
        }
    }

    public static void backErrorJson(String returnFun, String msg) {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            json.put("returnFunStr", returnFun);
            data.put("error", "error");
            data.put("msg", msg);

            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
    }

    public static String getReturnMsgType(MsgType msgType) {
        String returnFun = JavaBridge.returnMsgDic.get(msgType.getMsgType());
        Log.e("Unity", JavaBridge.returnMsgDic.size() + "getReturnMsgType->returnFun" + (returnFun));

        if (returnFun != null && !returnFun.equals("")) {
            return returnFun;
        }
        Log.e("Unity", "JavaBridge.returnMsgError->" + msgType.getMsgType());

        return "";
    }

    // 返回消息的错误信息
    public static void backError(MsgType msgType, String errorMsg) {
        String returnFun = JavaBridge.getReturnMsgType(msgType);

        // An empty name means no callback was registered for this type, so the error is dropped
        // instead of being sent.
        if (!returnFun.equals("")) {
            JavaBridge.backErrorJson(returnFun, errorMsg);
        }
    }

    /**
     * java通知lua消息
     */
    public static void sendMsgToEngine(String key, String json) {
        if (key == null || key.isEmpty()) {
            Log.e("Crash", " Empty msg key string");
            return;
        }
        if (json == null) {
            json = "";
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", key);
            // data is stored as a string, not a nested object, so the receiver gets the inner JSON
            // escaped and has to parse it again.
            obj.put("data", json);
            Log.e("Unity", "sendMsgToEngine->" + key + "->data->" + json);

            UnityPlayer.UnitySendMessage(unityObjName, "OnReceiveMsg", obj.toString());
        } catch (Exception e) {
            Log.e("Crash", "send back msg to engine filed");
        }
    }


    /**
     * Cached because MsgType.values() builds a new array on every call.
     */
    private static MsgType[] sMsgTypes;

    private static MsgType[] getMsgTypes() {
        if (sMsgTypes == null)
            sMsgTypes = MsgType.values();
        return sMsgTypes;
    }

    /**
     * 处理收到lua的消息
     *
     * @param key  消息的key
     * @param json 数据json
     */
    private static void handleInMsg(String key, String json) {
        MsgType[] msgTypes = getMsgTypes();
        for (int i = 0; i < msgTypes.length; i++) {
            MsgType msgType = msgTypes[i];
            // The loop does not stop at the first match, so every MsgType sharing this key is
            // handled; each handler is handed back to MsgHandlerPool after handleMsg returns.
            if (msgType.getMsgType().equals(key)) {
                IMsgHandler handler = msgType.getHandler();
                Log.e("Crash", "receive from msgType" + msgType);
                handler.handleMsg(msgType, json);
                MsgHandlerPool.returnPool(msgType, handler);
            }
        }
    }
}
