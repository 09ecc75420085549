/*
 * Lists the message kinds this code dispatches on, pairing each exact message string with a
 * handler class. Constants built with only a string fall back to CommonMsgHandler, so a message
 * needs its own class only when it is bound explicitly. getHandler asks MsgHandlerPool for the
 * handler keyed by the constant itself, while getHandlerClass exposes the class that was bound.
 * Several constants share one handler class, so that class receives more than one message kind.
 */
package com.rallalia.ludocafe.enums;

import com.rallalia.ludocafe.msg.CSharpGetInstallPermissionHandler;
import com.rallalia.ludocafe.msg.CSharpGetNetStateHandler;
import com.rallalia.ludocafe.msg.CommonMsgHandler;
import com.rallalia.ludocafe.msg.EventReportHandler;
import com.rallalia.ludocafe.msg.GetPhoneContactsHandler;
import com.rallalia.ludocafe.msg.GoogleMsgHandler;
import com.rallalia.ludocafe.msg.IMsgHandler;
import com.rallalia.ludocafe.msg.InitMsgHandler;
import com.rallalia.ludocafe.msg.IronSourceMsg.SeeInterstitialMsgHandler;
import com.rallalia.ludocafe.msg.IronSourceMsg.SeeRewardMsgHandler;
import com.rallalia.ludocafe.msg.LocalAccountHandler;
import com.rallalia.ludocafe.msg.MsgHandlerPool;
import com.rallalia.ludocafe.msg.OpenSettingHandler;
import com.rallalia.ludocafe.msg.PlayIntegrityMsgHandler;
import com.rallalia.ludocafe.msg.ReqPermissionHandler;
import com.rallalia.ludocafe.msg.ScanAllTypeFileHandle;
import com.rallalia.ludocafe.msg.ShareMsgHandler;
import com.rallalia.ludocafe.msg.UpdateApkHandler;
import com.rallalia.ludocafe.msg.WebViewHandler;

public enum MsgType {
    /**
     * The strings are not normalized here and mix camelCase, lower case and snake_case
     * (eventClick, eventeffective, close_web_view), so each must be kept exactly as written.
     */
    INIT("init", InitMsgHandler.class),
    GUEST_UPDATE("guestUpdate"),
    //facebook
    FB_LOGIN("fbLogin"),
    FB_USER_INFO("fbUserInfo"),
    //google pay
    GOOGLE_PAY("googlePay"),
    GOOGLE_QUERY("googleQuery"),
    GOOGLE_CONSUME("googleConsume"),
    FB_SHARE("share",ShareMsgHandler.class),
    SET_CLIPBOARD("setclipboard"),
    SYSTEM_INFO("systemInfo"),
    EXIT_GAME("exitgame"),
    //AppsFlyer
    EVENT_CLICK("eventClick", EventReportHandler.class),
    EVENT_REGISTER("eventRegister", EventReportHandler.class),
    EVENT_LOGIN("eventLogin", EventReportHandler.class),
    EVENT_EFFECTIVE("eventeffective", EventReportHandler.class),
    EVENT_CHARGE_SEND("eventChargeSend"),
    EVENT_CHARGE("eventcharge"),

    RESTART("restart"),
    GET_ENTRY_POINT_DATA("getEntryPointData"),
    JUMP_TO_MARKET("jumpToMarket"),
    DO_VIBRATOR("doVibrator"),
    OPEN_WEB("openWeb"),
    ADD_CALENDAR_EVENT("addCalendarEvent"),
    CLEAR_CACHE("clearCache"),
    QUERY_MONEY("queryMoney"),
    GET_AF_STATUS("getAfStatus"),
    OPEN_REVIEW("openReview"),
    GET_FB_PLAYER_SHARE("getFbPlayerShare"),
    INIT_PLATFORM("initPlatform"),
    ON_NORMAL_EVENT("onNormalEvent"),
    //更新游戏
    NATIVE_READY("native_ready"),
    DOWNLOAD_APK_PROGRESS("download_apk_progress"),
    UPDATE_APK("updateApk", UpdateApkHandler.class),
    //小程序
    OPEN_WEB_VIEW("openWebView", WebViewHandler.class),
    CLOSE_WEB_VIEW("close_web_view", WebViewHandler.class),
    GET_WEB_VIEW_PARAMS("get_web_view_params", WebViewHandler.class),
    //app拉起参数
    GET_APP_LAUNCH_PARAMS("getAppLaunchParams"),
    HIDE_SPLASH("hideSplash"),
    //上报
    REPORT_ADD("report_addRes"),
    //选择和保存相册
    CHOOSE_PHOTO("choosePhoto"),
    //获取网络状态
    GET_NET_STATE("getNetState"),

    //google一键登录
    GOOGLE_LOGIN("googleLogin",GoogleMsgHandler.class),
    /**
     * This constant shares ShareMsgHandler with FB_SHARE and JUMP_OTHER_SHARE.
     */
    CREATE_GENERATOR_LINK("create_generator_link",ShareMsgHandler.class),
    //是否安装了应用
    CHECK_INSTALL_APP("checkInstallApp"),
    //好友离线消息
    FRIEND_OFFLINE_INFO("friendOfflineInfo"),
    //原生获取网络状态
    CSHARP_GET_NET_STATE("csharpGetNetState",CSharpGetNetStateHandler.class),
    CSHARP_GET_INSTALL_PERMISSION("csharpGetInstallPermission",CSharpGetInstallPermissionHandler.class),
    SAVE_LOCAL_ACCOUNT("saveLocalAccount",LocalAccountHandler.class),
    OPEN_SETTING("openSetting",OpenSettingHandler.class),
    AD_SEE_INTERSTITIAL("adSeeInterstitial", SeeInterstitialMsgHandler.class),
    AD_SEE_REWARD("adSeeReward", SeeRewardMsgHandler.class),
    JUMP_OTHER_SHARE("jumpOtherShare",ShareMsgHandler.class),
    GET_PHONE_CONTACTS("getPhoneContacts",GetPhoneContactsHandler.class),
    HAS_PERMISSION("hasPermission",ReqPermissionHandler.class),
    REQ_PERMISSION("reqPermission",ReqPermissionHandler.class),
    SCAN_ALL_TYPE_FILE("scanAllTypeFile",ScanAllTypeFileHandle.class),
    HIDE_KEYBOARD("hideKeyboard"),
    PLAY_INTEGRITY("playIntegrity",PlayIntegrityMsgHandler.class);

    public String getMsgType() {
        return msgType;
    }
    private String msgType;
    public IMsgHandler getHandler() {
        // This returns whatever MsgHandlerPool holds for this constant; how instances are created
        // or reused is decided there, not here.
        return MsgHandlerPool.getMsgHandler(this);
    }
    private Class handlerClass;
    /**
     * Returns the class bound at construction, which is CommonMsgHandler for any constant declared
     * with a single argument.
     */
    public Class getHandlerClass(){
        return handlerClass;
    }
    /**
     * There is no null check, so a null class argument is stored as given.
     */
    MsgType(String type,Class handlerClass){
        this.msgType = type;
        this.handlerClass = handlerClass;
    }

    /**
     * Every constant declared with only a string comes through here and gets CommonMsgHandler.
     */
    MsgType(String type){
        this.msgType = type;
        this.handlerClass = CommonMsgHandler.class;
    }
}
