/*
 * Keeps a persisted list of request strings in a CoreCache store and hands them out one at a time.
 * addRequest appends to the stored list, while pollRequest serves from an in-memory copy that it
 * reloads from the store only once that copy is empty. A popped request stays in the stored list;
 * its hashCode is recorded instead, and on the next reload removeAcknowledged drops matching
 * entries from the head. init must run first, or polls and adds return at once. The same store
 * also holds plain key-value strings through store and decrypt.
 */
package com.dallatro.orion.sdk.oversea.cache;

import android.content.Context;
import android.text.TextUtils;

import com.dallatro.orion.sdk.oversea.util.Logger;
import com.dallatro.sdk.core.cache.CoreCache;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;

/**
 * @desc: 缓存工具类
 **/
public class RequestQueue {
    private static CoreCache cacheStore;//缓存器
    private static ReentrantLock lock = new ReentrantLock();//互斥量

    /**
     * In-memory working copy of the stored list, replaced only by pollRequest, so requests added
     * later show up only after it is drained and reloaded.
     */
    private static LinkedList<String> queue;

    /**
     * Returns the cached string for key. It returns empty text for an empty key, or when the read
     * throws, which includes any call made before init.
     */
    public static String decrypt(String key) {
        if (TextUtils.isEmpty(key)) return "";

        String value = "";
        try {
            value = cacheStore.getAsString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Trims the head of the reloaded queue using the recorded codes. For each code it removes
     * leading entries whose hashCode equals that code and stops at the first mismatch. With queue
     * [a, b, c] and codes [hash(a), hash(b)], the first pass leaves [b, c] and the second leaves
     * [c].
     */
    private static void removeAcknowledged() {
        if (cacheStore == null)
            return;
        JSONArray codes = cacheStore.getAsJSONArray("request_array_code");
        if (codes == null || codes.length() == 0)
            return;

        if (isQueueEmpty())//无序列,退出
            return;

        try {
            int oldSize = queue.size();
            for (int i = 0; i < codes.length(); i++) {
                int code = codes.getInt(i);
                Iterator<String> it = queue.iterator();
                while (it.hasNext()) {//循环方式迭代
                    String next = it.next();
                    if (next.hashCode() == code) {//已确认,移除
                        it.remove();
                    } else {
                        break;
                    }

                }
            }

            // Writes back only when something was removed, then clears the codes whether or not
            // any matched.
            if (oldSize != queue.size()) {//序列发生变化
                saveQueue(queue);
            }
            cacheStore.put("request_array_code", new JSONArray());

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Appends one code to the stored list of popped-request codes, starting a new list when none
     * exists; 24 * 60 * 60 = 86400 is the same third argument used when the queue is saved.
     */
    private static void saveRequestCode(int code) {
        if (cacheStore == null)
            return;
        JSONArray codes = cacheStore.getAsJSONArray("request_array_code");
        if (codes == null) {
            codes = new JSONArray();
        }
        codes.put(code);
        cacheStore.put("request_array_code", codes, 24 * 60 * 60);
    }

    /**
     * 初始化数据
     *
     * @param ctx
     */
    public static void init(Context ctx) {
        // Only the first call creates the store.
        if (cacheStore == null)
            cacheStore = CoreCache.get(ctx, "orionOverseaCache");
    }

    public static void store(String key, String data) {
        if (TextUtils.isEmpty(key))
            return;
        try {
            // Before init the null store throws, the exception is caught, and nothing is kept.
            cacheStore.put(key, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存请求序列
     *
     * @param container
     */
    private static void saveQueue(LinkedList<String> container) {
        try {
            // ReentrantLock lets pollRequest and addRequest, which already hold the lock, call
            // this without blocking themselves.
            lock.lock();
            cacheStore.put("request_array", container, 24 * 60 * 60);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 请求序列取出
     *
     * @return
     */
    public static String pollRequest() {
        if (cacheStore == null)
            return null;
        String request = null;
        lock.lock();
        try {
            // The reload happens only when the in-memory copy is empty, so entries added meanwhile
            // wait until the current copy is used up.
            if (isQueueEmpty()) {
                // Unchecked cast: a stored value of another type throws here, the exception is
                // caught, and null is returned.
                queue = (LinkedList<String>) cacheStore.getAsObject("request_array");
                if (isQueueEmpty())//此时无序列数据
                    return null;
                removeAcknowledged();//移除已确认
                if (isQueueEmpty()) {//无序列
                    return null;
                }
            }
            int length = queue.size();
            Logger.logDebug("cacheLength = " + length);
            // pop removes the head from memory only; the stored list keeps it until its code,
            // saved next, lets a later reload remove it.
            request = queue.pop();//取出并且移除
            saveRequestCode(request.hashCode());//保存请求编码

        } catch (Exception e) {
            Logger.logException(e);
            // finally still releases the lock on this early return.
            return null;
        } finally {
            lock.unlock();
        }

        return request;
    }

    /**
     * 新增请求队列
     *
     * @param request
     */
    public static void addRequest(String request) {
        if (cacheStore == null || TextUtils.isEmpty(request))
            return;
        // The read, the addition and the save are one step under the lock, so a concurrent add or
        // poll cannot save over this addition.
        lock.lock();
        try {
            LinkedList<String> container = (LinkedList<String>) cacheStore
                    .getAsObject("request_array");
            if (container == null) {//初始化
                container = new LinkedList<>();
            }
            container.add(request);
            saveQueue(container);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            lock.unlock();
        }
    }

    private static boolean isQueueEmpty() {
        return queue == null || queue.isEmpty();
    }
}
