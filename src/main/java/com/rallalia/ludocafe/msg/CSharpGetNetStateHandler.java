/*
 * Replies to the engine's network-state query with NetWorkStateReceiver.NetWorkType converted to a
 * string.
 */
package com.rallalia.ludocafe.msg;

import android.util.Log;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.receiver.NetWorkStateReceiver;

/**
 * 获取网络状态接口
 */
public class CSharpGetNetStateHandler implements IMsgHandler{
    @Override
    public void handleMsg(MsgType msgType, String msg) {
        Log.e("Unity", "CSharpGetNetStateHandler->" + msgType + "->params->" + msg);

        // The static field is read at call time, so the reply carries whatever value the receiver
        // last stored.
        JavaBridge.sendMsgToEngine("csharpGetNetState", String.valueOf(NetWorkStateReceiver.NetWorkType));
    }

    @Override
    public void reset() {

    }
}
