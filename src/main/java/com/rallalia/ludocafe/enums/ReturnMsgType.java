/*
 * Pairs each constant with a fixed callback name string, readable through the public field
 * directly or through getMsgType.
 */
package com.rallalia.ludocafe.enums;

public enum ReturnMsgType {
    RETURN_FUNCTION_NORMAL("NormalCallBack"),
    RETURN_FUNCTION_RESUME("OnReceiveResume"),
    //phoneNetState
    PHONE_NET_STATE("phoneNetState"),
    HANDLE_DEEPLINK_PARAMS("handleDeepLinkParams"),
    IRONSOURCE_ADVERT_CALLBACK("IronSourceAdvertCallback");

    public String getMsgType() {
        return msgType;
    }

    public String msgType;
    private ReturnMsgType(String msgType) {
        this.msgType = msgType;
    }
}
