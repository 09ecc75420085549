package com.rallalia.ludocafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dallatro.orion.sdk.oversea.main.OrionDeviceUtil;
import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.ReturnMsgType;

/**
 * Connectivity changes: keeps the current network type and sends it to the engine as
 * phoneNetState.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
    private static String TAG = LogType.TAG.getTypeValue();

    /**
     * 0 no network, 1 wifi, 2 mobile.
     */
    public static int NetWorkType = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "NetWorkStateReceiver onReceive " + intent.getAction());
        // Every broadcast re-reads the state, whatever its action.
        SendNetState();
    }

    /**
     * Reads the current connection into NetWorkType and sends it, as a string, to the engine.
     */
    public static void SendNetState() {
        // Uses the activity instance rather than the broadcast's context, so this needs
        // MainActivity to be set.
        Context context = MainActivity.getInstance();
        // Wi-Fi is checked first, so with Wi-Fi and mobile both connected the type is 1.
        if (OrionDeviceUtil.wifiConnected(context)) {
            NetWorkType = 1;
        } else if (OrionDeviceUtil.mobileConnected(context)) {
            NetWorkType = 2;
        } else {
            NetWorkType = 0;
        }
        // Sent on every call, even when the type has not changed.
        JavaBridge.sendMsgToEngine(ReturnMsgType.PHONE_NET_STATE.getMsgType(), String.valueOf(NetWorkType));
    }
}
