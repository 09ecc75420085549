/*
 * Routes three share-related message types to the current activity's share manager, passing
 * paramData through unparsed. Any other message type is ignored.
 */
package com.rallalia.ludocafe.msg;

import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.MsgType;

public class ShareMsgHandler implements IMsgHandler {
    @Override
    public void reset() {
    }

    @Override
    public void handleMsg(MsgType msgType, String paramData) {
        // Each case calls a different share-manager method with the same raw string, and no reply
        // is sent from here.
        switch (msgType) {
            case FB_SHARE:
                MainActivity.getInstance().getShareManager().share(paramData);
                break;
            case JUMP_OTHER_SHARE:
                MainActivity.getInstance().getShareManager().jumpOtherApp(paramData);
                break;
            case CREATE_GENERATOR_LINK:
                MainActivity.getInstance().getShareManager().createGeneratorLink(paramData);
                break;
        }
    }
}
