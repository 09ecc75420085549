/*
 * Keeps two startup values that the reporter sets, and on request packs them into a JSON reply.
 * UnityPlayer.UnitySendMessage delivers that reply to the engine object and method that JavaBridge
 * names. A single instance is created on first use and then shared.
 */
package com.rallalia.ludocafe.report;

import android.util.Log;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.MsgType;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Startup status used when the reporter is not an IStartup itself.
 */
public class DefaultStartup implements IStartup {
    private static final String TAG = LogType.TAG.getTypeValue();

    private static DefaultStartup instance;

    /**
     * Until the setters run, sendStatus reports false and 0.
     */
    private boolean hadGetEntryPointData = false;
    private int currentState = 0;

    public static DefaultStartup getInstance() {
        if (instance == null) {
            instance = new DefaultStartup();
        }
        return instance;
    }

    private DefaultStartup() {
    }

    @Override
    public void setHadGetEntryPointData(boolean hadGetEntryPointData) {
        this.hadGetEntryPointData = hadGetEntryPointData;
    }

    @Override
    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    /**
     * Answers the getAfStatus callback with {"hadGetEntryPointData": bool, "currentState": int}.
     */
    @Override
    public void sendStatus() {
        String returnFunStr = JavaBridge.getReturnMsgType(MsgType.GET_AF_STATUS);
        // An empty return function name means nobody is waiting for the status.
        if (returnFunStr.equals("")) {
            return;
        }
        // Example reply:
        // {"returnFunStr":"f","data":{"hadGetEntryPointData":true,"currentState":2}}, where "f" is
        // the callback name registered for GET_AF_STATUS.
        JSONObject json = new JSONObject();
        JSONObject dataObj = new JSONObject();
        try {
            json.put("returnFunStr", returnFunStr);
            dataObj.put("hadGetEntryPointData", hadGetEntryPointData);
            dataObj.put("currentState", currentState);
            json.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "sendStatus -> " + json);
        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
    }
}
