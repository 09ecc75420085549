/*
 * Answers the engine's init message with pay availability, the stored guest account and the app's
 * version name, then marks MainActivity as initialized.
 */
package com.rallalia.ludocafe.msg;

import android.util.Log;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.utils.Tools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * 初始化消息处理器
 */
public class InitMsgHandler implements IMsgHandler {
    private String TAG = LogType.TAG.getTypeValue();

    @Override
    public void handleMsg(MsgType msgType, String msg) {
        Log.e(TAG, "googlepayenable isGooglePlaySetup = " + MainActivity.getInstance().getPlatform().isPaySetup());
        try {
            JSONObject json = new JSONObject();
            json.put("googlePay", MainActivity.getInstance().getPlatform().isPaySetup());
            json.put("guestAccount", Tools.getGuestAccount());
            json.put("apkVersion", Tools.getVersionName(MainActivity.getInstance()));

            JSONObject ret = new JSONObject();
            // returnFunStr is derived from the incoming type, so whichever type is routed here
            // gets a reply under that type.
            ret.put("returnFunStr", JavaBridge.getReturnMsgType(msgType));
            ret.put("data", json);
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, ret.toString());
            // setInit runs only after the reply has been sent; an exception before this point
            // leaves the activity uninitialized and sends nothing, because the catch is empty.
            MainActivity.getInstance().setInit(true);
        } catch (Exception e) {

        }
    }

    @Override
    public void reset() {

    }
}
