/*
 * Dispatches one message, named by a key string and carrying a data string, to every MsgType whose
 * type string equals the key. For each match it takes that type's handler, passes it the type and
 * data, then hands the handler back to MsgHandlerPool.
 */
package com.rallalia.ludocafe.thread.runnable;

import android.util.Log;

import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.msg.IMsgHandler;
import com.rallalia.ludocafe.msg.MsgHandlerPool;

public class UnityMsgReceiveRunnable implements Runnable {
    private String key;
    private String data;

    public UnityMsgReceiveRunnable(String key, String data) {
        this.key = key;
        this.data = data;
    }

    @Override
    public void run() {
        MsgType[] msgTypes = getMsgTypes();
        for (int i = 0; i < msgTypes.length; i++) {
            MsgType msgType = msgTypes[i];
            if (msgType.getMsgType().equals(key)) {
                IMsgHandler msgHandler = msgType.getHandler();
                Log.e("Crash", "receive from msgType" + msgType + " | data = " + data);
                msgHandler.handleMsg(msgType, data);
                // The handler goes back to the pool after each call, but if handleMsg throws, this
                // step and any later matches are skipped.
                MsgHandlerPool.returnPool(msgType, msgHandler);
            }
        }
    }

    private static MsgType[] getMsgTypes() {
        return MsgType.values();
    }
}
