/*
 * Routes many engine messages, chosen by MsgType, to MainActivity, to objects it returns, and to
 * static utilities, passing along the raw message string where the target needs it. Most cases
 * trigger an action and return nothing; CHECK_INSTALL_APP is the only case that builds a reply and
 * sends it from here. Types without a case fall through the switch and are ignored, and a handler
 * fetched for such a type does nothing.
 */
package com.rallalia.ludocafe.msg;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.receiver.NetWorkStateReceiver;
import com.rallalia.ludocafe.utils.NotificationUtil;
import com.rallalia.ludocafe.utils.PhotoChooser;
import com.rallalia.ludocafe.utils.Tools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用的消息处理器
 */
public class CommonMsgHandler implements IMsgHandler {
    @Override
    public void handleMsg(MsgType msgType, String msg) {
        switch (msgType) {
            //打点
            case ON_NORMAL_EVENT:
                // msg must be a JSON object. The user id is set before the event is sent, the data
                // field becomes the first argument and the whole msg the second, and optString
                // yields "" for a missing field. Malformed JSON only prints a stack trace.
                try {
                    JSONObject obj = new JSONObject(msg);
                    MainActivity.getInstance().setUserId(obj.optString("userId"));
                    MainActivity.getInstance().onNormalEvent(obj.optString("data"), msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            //CHARGE_SEND打点
            case EVENT_CHARGE_SEND:
                MainActivity.getInstance().onEventChargeHandler();
                break;
            case GUEST_UPDATE://游客账号更新
                // The raw message string is passed on unparsed.
                Tools.setUserInfo(msg);
                break;
            case FB_LOGIN://FB登录
                MainActivity.getInstance().getFb().login();
                break;
            case FB_USER_INFO://FB更新用户信息
                MainActivity.getInstance().getFb().fbGetUserInfo();
                break;
            case GOOGLE_PAY://GooglePay
                // The whole message goes to pay unparsed, so its format is decided by the platform
                // object.
                MainActivity.getInstance().getPlatform().pay(msg);
                break;
            case GOOGLE_QUERY://GoogleQuery
                MainActivity.getInstance().getPlatform().queryPurchaseData();
                break;
            case GOOGLE_CONSUME://Google消费
                MainActivity.getInstance().getPlatform().consumeProduct();
                break;
            case SET_CLIPBOARD://设置剪贴板
                Tools.setClipboard(msg);
                break;
            case SYSTEM_INFO://获取系统信息
                Tools.getSystemInfo(msg);
                break;
            case RESTART://重启游戏
                MainActivity.getInstance().restart();
                break;
            case GET_ENTRY_POINT_DATA://是否下载完入口包
                MainActivity.getInstance().getStartup().setHadGetEntryPointData(true);
                break;
            case JUMP_TO_MARKET://跳转市场页面
                Tools.jumpToMarket();
                break;
            case DO_VIBRATOR://震动
                Tools.doVibrator(msg);
                break;
            case OPEN_WEB://打开网页
                Tools.openWebPage(msg);
                break;
            case ADD_CALENDAR_EVENT://添加日历事件
                Tools.addCalendarEvent(msg);
                break;
            case CLEAR_CACHE://清除缓存
                Tools.clearCache();
                break;
            case QUERY_MONEY://查询价格变动
                MainActivity.getInstance().getPlatform().querySkuDetail(msg, 1);
                break;
            case GET_AF_STATUS://AF初始化
                // The state is set before sendStatus runs, so the status that is sent already
                // includes it.
                MainActivity.getInstance().getStartup().setCurrentState(1);
                MainActivity.getInstance().getStartup().sendStatus();
                break;
            case OPEN_REVIEW://打开好评弹窗
                MainActivity.getInstance().getPlatform().openReview();
                break;
            case INIT_PLATFORM:
                MainActivity.getInstance().postPlatformInfo();
                break;
            //通知获取跨服好友离线信息
            case FRIEND_OFFLINE_INFO:
                NotificationUtil.getAppLaunchParams();
                break;
            case HIDE_SPLASH:
                // The splash is hidden first, and any exception from the next setup call is caught
                // so it cannot escape the handler after the splash is gone.
                MainActivity.getInstance().hideSplash();
                try {
                    MainActivity.getInstance().createUdesk();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            //报告add资源
            case REPORT_ADD:
                MainActivity.getInstance().reportAddRes(msg);
                break;
            //选择图片
            case CHOOSE_PHOTO:
                PhotoChooser.getInstance().startChoosePhoto(msg);
                break;
            //获取网络状态
            case GET_NET_STATE:
                // The receiver call runs first, and then the current network state is sent once.
                MainActivity.getInstance().GetNetWorkReceiver();
                //第一次获取网络状态导入网络状态
                NetWorkStateReceiver.SendNetState();
                break;
            //判断是否安装了应用
            case CHECK_INSTALL_APP:
                // The reply objects are created before parsing so that something is always sent;
                // on malformed JSON the engine receives "{}". optString returns "" rather than
                // null, so a missing appName is looked up as an empty name. Example:
                // {"appName":"x"} sends {"returnFunStr":…,"data":{"name":"x","isInstall":…}}.
                JSONObject isExistAppData = new JSONObject();
                JSONObject resData = new JSONObject();
                try {
                    JSONObject json = new JSONObject(msg);
                    if (json.optString("appName") != null) {
                        String appName = json.optString("appName");
                        boolean isInstall = Tools.isContainPackName(appName);
                        isExistAppData.put("returnFunStr", JavaBridge.getReturnMsgType(MsgType.CHECK_INSTALL_APP));
                        resData.put("name", appName);
                        resData.put("isInstall", isInstall);
                        isExistAppData.put("data", resData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent outside the try block, so the engine gets a reply even when parsing failed.
                UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, isExistAppData.toString());
                break;
            case HIDE_KEYBOARD:
                MainActivity.getInstance().hideKeyboard();
                break;
        }
    }

    @Override
    public void reset() {

    }
}
