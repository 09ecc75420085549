/*
 * Maps four engine event types to fixed event names and forwards each one to MainActivity, with
 * the raw message as its payload, after setting the user id taken from the message.
 */
package com.rallalia.ludocafe.msg;

import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.MsgType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件上报
 */
public class EventReportHandler implements IMsgHandler {
    @Override
    public void handleMsg(MsgType msgType, String msg) {
        try {
            // msg must be valid JSON; otherwise the exception is printed and nothing is reported.
            JSONObject obj = new JSONObject(msg);
            // Stays empty for any MsgType that is not listed, and the event is still sent under
            // that empty name.
            String eventName = "";
            switch (msgType) {
                //快速点击
                case EVENT_CLICK:
                    eventName = "click_game";
                    break;
                //注册
                case EVENT_REGISTER:
                    eventName = "register_account";
                    break;
                //登录
                case EVENT_LOGIN:
                    eventName = "login_game";
                    break;
                //有效注册
                case EVENT_EFFECTIVE:
                    eventName = "effective_account";
                    break;
            }
            // The user id is set before the event so that it applies to this event.
            MainActivity.getInstance().setUserId(obj.optString("userId"));
            MainActivity.getInstance().onNormalEvent(eventName, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {

    }
}
