/*
 * Carries out share and deep-link requests that arrive from Unity as JSON. share and
 * createGeneratorLink set the target in shareTo, remember the title and ask MainActivity's link
 * generator for a link. The generator answers through onGeneratorLinkCallBack, which reads shareTo
 * to post the link to Facebook, hand formatted text to Messenger, Telegram or WhatsApp, or return
 * it to Unity. Because title and shareTo sit in fields between request and callback, a second
 * request made before the first link arrives changes where the first link goes. jumpOtherApp skips
 * generation and shares a given link straight away.
 */
package com.rallalia.ludocafe.share;

import android.content.Intent;
import android.util.Log;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.ErrorMsgType;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.enums.ShareType;
import com.rallalia.ludocafe.utils.Tools;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.IllegalFormatException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManager implements IShareManager {

    private String TAG= LogType.TAG.getTypeValue();

    /**
     * Kept from the last request that carried a "title" key; requests without one reuse the
     * previous title.
     */
    private String title="";
    /**
     * Set by each request and read only in onGeneratorLinkCallBack to choose where the link goes.
     */
    private ShareType shareTo=ShareType.NONE;

    @Override
    public void share(String jsonData) {
        // Facebook is the default target; a shareTo inside paramJsonStr can replace it.
        shareTo=ShareType.FACEBOOK;
        handleGeneratorLink(jsonData,true);
    }

    /**
     * showTo controls whether paramJsonStr may change the share target; deep-link generation
     * passes false so the result always goes back to Unity. The error reply goes to the callback
     * of the message that asked: share's, or create_generator_link's.
     */
    private void handleGeneratorLink(String jsonData,boolean showTo) {
        // The error reply is built before parsing so either catch block can send it as is:
        // returnFunStr plus data {"error":"error"}.
        JSONObject json = new JSONObject();
        JSONObject dataObj = new JSONObject();
        try {
            json.put("returnFunStr",JavaBridge.getReturnMsgType(showTo?MsgType.FB_SHARE:MsgType.CREATE_GENERATOR_LINK));
            dataObj.put("error","error");
            json.put("data",dataObj);

            JSONObject obj = new JSONObject(jsonData);
            if(obj.has("title")){
                title=obj.optString("title");
            }
            int shareType =obj.optInt("shareType");
            String contentUrl=obj.optString("contentUrl");
            String shareUserId=obj.optString("shareUserId");
            String shareUrl=obj.optString("shareUrl");
            String paramJsonStr="";
            // optString gives "" rather than null for a missing key, so this branch always runs
            // and paramJsonStr must hold URL-encoded JSON; an absent or empty value makes new
            // JSONObject throw and sends the error reply.
            if(obj.optString("paramJsonStr")!=null){
                String encodedParams = obj.optString("paramJsonStr");
                // Decodes URL escapes, e.g. "%7B%22shareTo%22%3A2%7D" becomes {"shareTo":2}.
                paramJsonStr=  URLDecoder.decode(encodedParams,"UTF-8");
                JSONObject params = new JSONObject(paramJsonStr);
                if(params.has("shareTo") && showTo){
                    // shareTo is read as an ordinal of ShareType.
                    shareTo=ShareType.getShareTypeByOrdinal(params.optInt("shareTo"));
                }
            }
            Log.e(TAG,"shareType->"+shareType+"|contentUrl->"+contentUrl+"|shareUserid->"+shareUserId+"|shareUrl->"+shareUrl
            +"|paramJsonStr->"+paramJsonStr);

            // The link comes back later through onGeneratorLinkCallBack, not as a return value;
            // nothing is sent to Unity here on success.
            MainActivity.getInstance().getLinkGenerator().generatorLink(shareUserId,shareType,paramJsonStr,contentUrl,shareUrl);

        }catch (JSONException e){
            e.printStackTrace();
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr,JavaBridge.receiveCsharpStr, json.toString());
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr,JavaBridge.receiveCsharpStr, json.toString());
        }
    }

    @Override
    public void createGeneratorLink(String jsonData) {
        // GEN_DEEP_LINK makes the callback return the link to Unity rather than open an app.
        shareTo=ShareType.GEN_DEEP_LINK;
        handleGeneratorLink(jsonData,false);
    }

    @Override
    public void onGeneratorLinkCallBack(String link) {
        switch (shareTo){
            case FACEBOOK:
                // Facebook gets the bare link; the apps below get it merged into the title text.
                MainActivity.getInstance().getFb().share(link);
                break;
            case MESSENGER:
                onMessengerShare(formatLink(title,link),MsgType.FB_SHARE);
                break;
            case TELEGRAM:
                onTelegramShare(formatLink(title,link),MsgType.FB_SHARE);
                break;
            case WHATSAPP:
                onWhatsAppShare(formatLink(title,link),MsgType.FB_SHARE);
                break;
            case GEN_DEEP_LINK:
                returnDeepLinkMsg(JavaBridge.getReturnMsgType(MsgType.CREATE_GENERATOR_LINK),link);
                break;
            case NONE:
                // NONE replies on the share callback, so a request whose shareTo maps to NONE gets
                // the link back instead of an app opening.
                returnDeepLinkMsg(JavaBridge.getReturnMsgType(MsgType.FB_SHARE),link);
                break;
            default:
                break;
        }
    }

    private void returnDeepLinkMsg(String returnFunStr,String link) {
        JSONObject json = new JSONObject();
        JSONObject dataObj = new JSONObject();
        // An empty callback name leaves nowhere to reply, so nothing is sent.
        if(returnFunStr.equals("")){
            return;
        }
        try {

            json.put("returnFunStr", returnFunStr);
            // A non-empty title wraps the link as formatLink describes; with no title the bare
            // link is returned.
            if(!title.equals("")){
                dataObj.put("link",formatLink(title,link));
            }else{
                dataObj.put("link",link);
            }

            json.put("data", dataObj);

            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
        }catch (JSONException e){
            e.printStackTrace();
            JavaBridge.backErrorJson(returnFunStr,ErrorMsgType.ERROR_DEEP_LINK_JSON.getMsgType());
        }
    }

    /**
     * Uses the title as a format pattern, e.g. "Join me: %s" with link "x" gives "Join me: x"; a
     * title without %s drops the link. A title that is not a valid pattern, such as
     * "50% off: %s", gets the link in place of its %s.
     */
    private String formatLink(String pattern,String link){
        try {
            return String.format(pattern,link);
        } catch (IllegalFormatException e) {
            return pattern.replace("%s",link);
        }
    }

    private void onWhatsAppShare(String text,MsgType msgType) {
        // Each app share first checks that the app is installed and otherwise replies with an
        // error on msgType, which is FB_SHARE for generated links and JUMP_OTHER_SHARE for
        // jumpOtherApp.
        if (!Tools.isContainPackName("com.whatsapp")) {
            JavaBridge.backError(msgType,ErrorMsgType.NO_INSTALL_WHATSAPP.getMsgType());
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        // setPackage sends the text straight to this app, with no chooser.
        intent.setPackage("com.whatsapp");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startIntentInActivity(intent);
    }

    private void onTelegramShare(String text,MsgType msgType) {
        if(!Tools.isContainPackName("org.telegram.messenger")){
            JavaBridge.backError(msgType,ErrorMsgType.NO_INSTALL_TELEGRAM.getMsgType());
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setAction(Intent.ACTION_SEND);
        intent.setPackage("org.telegram.messenger");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startIntentInActivity(intent);
    }

    private void onMessengerShare(String text,MsgType msgType) {
        if (!Tools.isContainPackName("com.facebook.orca")) {
            JavaBridge.backError(msgType,ErrorMsgType.NO_INSTALL_FB.getMsgType());
            return;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setPackage("com.facebook.orca");
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startIntentInActivity(sendIntent);
    }
    /**
     * Needs the running MainActivity because this class holds no Context; if it is missing or the
     * launch throws, the failure is only logged and Unity gets no reply.
     */
    private void startIntentInActivity(Intent intent){
        if(MainActivity.getInstance()!=null){
            try {
                MainActivity.getInstance().startActivity(intent);
            }catch (Exception e){
                Log.e(TAG,"startIntentInActivityError");
            }
        }else{
            Log.e(TAG,"startIntentInMainActivityError");
        }
    }

    @Override
    public void jumpOtherApp(String jsonData) {
        try {
            JSONObject obj = new JSONObject(jsonData);
            // Unlike the generated-link path, the link is shared unchanged, without the title.
            ShareType type = ShareType.getShareTypeByOrdinal(obj.optInt("shareTo"));
            String link=obj.optString("link");
            // NONE and GEN_DEEP_LINK match no case, so they do nothing and send no reply.
            switch (type){
                case MESSENGER:
                    onMessengerShare(link,MsgType.JUMP_OTHER_SHARE);
                    break;
                case TELEGRAM:
                    onTelegramShare(link,MsgType.JUMP_OTHER_SHARE);
                    break;
                case WHATSAPP:
                    onWhatsAppShare(link,MsgType.JUMP_OTHER_SHARE);
                    break;
                case FACEBOOK:
                    MainActivity.getInstance().getFb().share(link);
                    break;
            }
        }catch (JSONException e){
            e.printStackTrace();
            // Malformed JSON is reported on the jump callback.
            JavaBridge.backErrorJson(JavaBridge.getReturnMsgType(MsgType.JUMP_OTHER_SHARE),ErrorMsgType.ERROR_DEEP_LINK_JSON.getMsgType());
        }
    }

}
