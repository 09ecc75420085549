/*
 * For GOOGLE_LOGIN, starts login on the Google helper MainActivity returns; any other type is
 * ignored.
 */
package com.rallalia.ludocafe.msg;

import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.MsgType;

/**
 * Google
 */
public class GoogleMsgHandler implements IMsgHandler {
    @Override
    public void handleMsg(MsgType msgType, String msg) {
        switch (msgType) {
            case GOOGLE_LOGIN://Google登录
                MainActivity.getInstance().getGoogle().login();
                break;
        }
    }

    @Override
    public void reset() {

    }
}
