/*
 * Handles a reward message by wrapping its raw data string, unparsed, in an AdRewardRunnable and
 * handing that to ThreadPoolHelper.executeCommonRunnable.
 */
package com.rallalia.ludocafe.msg.IronSourceMsg;

import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.msg.IMsgHandler;
import com.rallalia.ludocafe.thread.ThreadPoolHelper;
import com.rallalia.ludocafe.thread.runnable.AdRewardRunnable;

public class SeeRewardMsgHandler implements IMsgHandler {
    private String TAG = LogType.TAG.getTypeValue();

    @Override
    public void reset() {

    }

    @Override
    public void handleMsg(MsgType msgType, String dataStr) {
        // The handler keeps no state of its own, and any reading of dataStr is left to
        // AdRewardRunnable.
        ThreadPoolHelper.executeCommonRunnable(new AdRewardRunnable(dataStr));
    }
}
