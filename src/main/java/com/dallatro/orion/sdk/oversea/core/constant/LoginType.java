/*
 * Login methods as constants, each with a fixed numeric code read through getType; GUEST is 100
 * and OTHER is 106.
 */
package com.dallatro.orion.sdk.oversea.core.constant;

/** 登录类型 */
public enum LoginType {
    GUEST(100),
    EMAIL(101),
    GOOGLE_PLAY(102),
    FACEBOOK(104),
    LINE(105),
    OTHER(106);

    LoginType(int type) {
        this.type = type;
    }

    private int type;

    public int getType() {
        return type;
    }
}
