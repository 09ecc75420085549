package com.dallatro.sdk.core.compress;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.view.WindowManager;

import dalvik.system.DelegateLastClassLoader;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * This class contains compatibility against some api
 */
public final class ApiModelHelper {

    /**
     * Construct a {@link android.app.Notification.Builder} object.
     *
     * @param context The {@link Context} that will be used to construct the
     *                Notification.Builder object.
     * @param channelId The NotificationChannel id to be used for posted notifications.
     */

     public static Notification.Builder createNotificationBuilder(Context context,String channelId){
         // The two-argument Notification.Builder constructor exists only from API 26, so callers
         // must check the SDK level first.
         return new Notification.Builder(context,channelId);
     }

     /**
      * NotificationChannel exists only from API 26. Keeping the call here keeps direct references
      * to the class out of callers' code.
      */
     public static NotificationChannel createNotificationChannel(String id,CharSequence name,
                                                                 int importance){
         return new NotificationChannel(id,name,importance);
     }

     /**
      * Requires API 27. This loader searches dexPath before the parent, the reverse of the usual
      * parent-first order.
      */
     public static DelegateLastClassLoader createDelegateLastClassLoader(String dexPath, ClassLoader parent){
         return new DelegateLastClassLoader(dexPath,parent);
     }

     /**
      * Raw types, so the queue's element type is unchecked. The head is the smallest element by
      * the comparator.
      */
     public static PriorityQueue createPriorityQueue(Comparator comparator){
         return new PriorityQueue(comparator);
     }


    public static void noop() {
    }

    /**
     * Sets the preferred display mode id on the given window layout params.
     */
     public static void setPreferredDisplayModeId(WindowManager.LayoutParams lp,int id){
         // The preferredDisplayModeId field exists only from API 23.
         lp.preferredDisplayModeId = id;
     }

      public static void noopOne(){
      }

      public static void noopTwo(){
      }

      public static void noopThree(){
      }
}
