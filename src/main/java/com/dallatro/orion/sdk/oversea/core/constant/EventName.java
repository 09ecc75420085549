package com.dallatro.orion.sdk.oversea.core.constant;

import android.text.TextUtils;

import com.dallatro.orion.sdk.oversea.util.Logger;

/**
 * Event constants, each holding the string sent on the wire. isValidEvent accepts a string only if
 * it equals one of those wire strings, not the constant name: "infullReq" passes, but
 * "INFULL_REQUEST" fails. getTag returns the wire string prefixed with "#", so HEARTBEAT gives
 * "#heartbeat".
 */
public enum EventName {
    APP_START("appStart"),
    REGISTER("register"),
    LOGIN ("login"),
    LOGOUT ("logout"),
    INFULL_REQUEST ("infullReq"),
    INFULL_SUCCESS ("infullSuccess"),
    INFULL_CANCEL ("infullCancel"),
    APP_EXIT("exit"),
    HEARTBEAT("heartbeat"),
    BIND_PHONE("bindPhone"),
    USER_SET("userSet"),
    SWITCH_IN("switchIn"),
    SWITCH_OUT("switchOut");

    EventName(String eventName) {
        this.eventName = eventName;
    }

    String eventName;

    /**
     * Null or empty input returns false before the scan. The match is exact and case-sensitive, so
     * "Login" is rejected while "login" is accepted.
     */
    public static boolean isValidEvent(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }
        try {
            EventName[] names = EventName.values();
            for (EventName name : names) {
                if (name.eventName.equals(eventName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    public String getTag() {
        return "#" + eventName;
    }
}
