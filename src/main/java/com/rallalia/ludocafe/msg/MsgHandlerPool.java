/*
 * Keeps idle handler instances per MsgType so repeated messages reuse objects instead of
 * constructing new ones. getMsgHandler takes one from the type's list or builds one by reflection
 * from msgType.getHandlerClass(), and returnPool puts it back; both call reset on it.
 */
package com.rallalia.ludocafe.msg;

import com.rallalia.ludocafe.enums.MsgType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IMsgHandler对象池
 */
public class MsgHandlerPool {
    /**
     * Entries are added only by returnPool, so a type that has never been returned has no list
     * here.
     */
    private static Map<MsgType, List<IMsgHandler>> msgHandlerPool = new HashMap<MsgType, List<IMsgHandler>>();

    /**
     * 获取一个IMsgHandler对象，如果对象池里没有则会使用构造函数创建
     * @param msgType MsgType 消息类型
     * @return IMsgHandler 消息处理器
     */
    public static IMsgHandler getMsgHandler(MsgType msgType) {
        List<IMsgHandler> handlers;
        if (msgHandlerPool.containsKey(msgType)) {
            handlers = msgHandlerPool.get(msgType);
        } else {
            // This temporary list is not stored in the map; it only lets the size check fall
            // through to creating a handler.
            handlers = new ArrayList<>();
        }
        if (handlers.size() > 0) {//从对象池里取出来对象
            // Taken from the front, so handlers are reused in the order they were returned.
            IMsgHandler msgHandler = handlers.remove(0);
            msgHandler.reset();
            return msgHandler;
        } else {//不存在就创建一个
            IMsgHandler handler = null;
            try {
                // Class.newInstance needs an accessible no-argument constructor; without one, the
                // exception is printed and handler stays null.
                handler = (IMsgHandler) msgType.getHandlerClass().newInstance();
                handler.reset();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            //类没写对，则先用这个吧
            if (handler == null) {
                return new CommonMsgHandler();
            } else {
                return handler;
            }
        }
    }

    /**
     * 归还池中
     * @param msgType MsgType 消息类型
     * @param handler IMsgHandler 消息处理
     */
    public static void returnPool(MsgType msgType, IMsgHandler handler) {
        handler.reset();
        if (msgHandlerPool.containsKey(msgType)) {
            msgHandlerPool.get(msgType).add(handler);
        } else {
            // The first handler returned for a type creates that type's list, holding just this
            // handler.
            msgHandlerPool.put(msgType, new ArrayList<IMsgHandler>() {{add(handler);}});
        }
    }
}
