/*
 * Message handler that accepts an interstitial-ad message and ignores it: both reset and handleMsg
 * have empty bodies.
 */
package com.rallalia.ludocafe.msg.IronSourceMsg;

import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.msg.IMsgHandler;

public class SeeInterstitialMsgHandler implements IMsgHandler {
    private String TAG = LogType.TAG.getTypeValue();

    @Override
    public void reset() {

    }

    @Override
    public void handleMsg(MsgType msgType, String dataStr) {
    }
}
