/*
 * Handler for one engine message, poolable through the reset it inherits.
 */
package com.rallalia.ludocafe.msg;

import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.interfaces.IPoolItem;

/**
 * 消息处理器
 */
public interface IMsgHandler extends IPoolItem {
    void handleMsg(MsgType msgType, String msg);
}
