/*
 * Turns incoming Firebase push messages into system notifications and keeps track of the ones it
 * posted. onMessageReceived picks a JSON payload, either the "data" field or one built from the
 * notification payload, and hands it to showNotificationByData. That method parses the payload,
 * posts the notification with an optional downloaded big picture, reports receipt through
 * NotificationUtil and records the notification id in a static list. The notification manager and
 * that list are static and shared across service instances, so the static cleanMsgNotify can later
 * cancel everything posted so far.
 */
package com.rallalia.ludocafe.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSONObject;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.R;
import com.rallalia.ludocafe.bean.NotificationMsgEntity;
import com.rallalia.ludocafe.utils.NotificationUtil;
import com.rallalia.ludocafe.utils.StringUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Cached when the first notification is shown; cleanMsgNotify does nothing until this is set,
     * so it is static rather than per instance.
     */
    private static NotificationManager mNotificationManager;

    @Override
    public void onNewToken(String token) {
        // The new token is handed to NotificationUtil so the server can reach this device;
        // Firebase calls this whenever it issues a token.
        Log.e("MessagingService ", "Refreshed token: " + token);
        //gcm token
        NotificationUtil.setPushToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.e("onMessageReceived", "From: " + message.getFrom());

        // Check if message contains a data payload.
        if (!message.getData().isEmpty()) {
            Log.e("onMessageReceived", "Message data payload: " + JSONObject.toJSONString(message.getData()));
        }

        // Check if message contains a notification payload.
        Log.e("onMessageReceived", "Message Notification Body: " + (message.getNotification()!=null ? message.getNotification().getBody() : ""));

        // The "text" field is only logged; the shown content comes from the "data" field or the
        // notification payload.
        String originalText = message.getData().get("text");
        Log.e("onMessageReceived", "Message data text: " + originalText);

        // When present, this is expected to be JSON matching NotificationMsgEntity and is passed
        // on unchanged.
        String extraData = message.getData().get("data");

        // Without a "data" payload, build the entity from the notification payload; with neither,
        // nothing is shown
        if(extraData==null && message.getNotification()!=null){
            NotificationMsgEntity msgEntity=new NotificationMsgEntity();

            msgEntity.setTitle(message.getNotification().getTitle());
            msgEntity.setBody(message.getNotification().getBody());

            Uri imageObj=message.getNotification().getImageUrl();
            if(imageObj!=null){
                String pictureUrl="https:"+imageObj.getEncodedSchemeSpecificPart();
                msgEntity.setPictureUrl(pictureUrl);
                // Message type and notification id are set only when an image is present.
                msgEntity.setMsgType("manager");
                msgEntity.setNotificationId(System.currentTimeMillis()+"");
            }
            // Re-serialised so both paths reach showNotificationByData in the same JSON form,
            // which is also what MainActivity receives in the intent.
            extraData= JSONObject.toJSONString(msgEntity);
        }

        showNotificationByData(extraData);
    }

    //平台通知消息
    private void showNotificationByData(String content){
        // If parsing yields null, nothing is posted, reported or recorded.
        NotificationMsgEntity notificationEntity = JSONObject.parseObject(content, NotificationMsgEntity.class);
        if(notificationEntity==null){
            return;
        }

        String channelId = getString(R.string.default_notification_channel_id);
        // Runs on every message with the title as channel name; re-creating an existing channel id
        // only updates its name.
        createNotificationChannel(channelId,notificationEntity.getTitle());
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity gets the full JSON so it can act on the tapped notification.
        intent.putExtra("notificationData",content);

        Random random = new Random();
        // Used as both the PendingIntent request code and the notification id; a distinct request
        // code keeps each PendingIntent and its extras separate from earlier ones.
        int notificationId = random.nextInt();

        // FLAG_ONE_SHOT lets the tap fire once; FLAG_IMMUTABLE stops other apps changing the
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder  =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_icon)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                        .setColor(Color.TRANSPARENT)
                        .setContentTitle(notificationEntity.getTitle())
                        .setContentText(notificationEntity.getBody())
                        .setWhen(System.currentTimeMillis())   //显示时间
                        .setAutoCancel(true)
                        .setSound(sound)
                        .setContentIntent(pendingIntent);
        if(!StringUtil.isNullOrEmpty(notificationEntity.getPictureUrl())){
            // Downloaded on this thread; Firebase calls onMessageReceived off the main thread, so
            // the blocking request is allowed, but posting waits for it.
            Bitmap bm = loadImage(notificationEntity.getPictureUrl());
            if(bm==null){
               // A failed download falls back to a bundled image so the big-picture layout is
               // still used.
               bm=BitmapFactory.decodeResource(getResources(),R.drawable.notice_default);
            }
            if(bm!=null){
                notificationBuilder.setLargeIcon(bm);
                NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
                // Hides the large icon in the expanded view so the picture does not appear twice.
                s.bigPicture(bm).bigLargeIcon((Bitmap) null);
                notificationBuilder.setStyle(s);
            }
        }

        // Reports receipt before posting; for messages built from a notification payload without
        // an image, these ids were never set.
        NotificationUtil.receiveMessageHttp(notificationEntity.getNotificationId(),notificationEntity.getMsgType());
        if(mNotificationManager==null){
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mNotificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());

        PushMessageBean msgObj=new PushMessageBean();
        msgObj.setMessage(notificationEntity.getBody());
        msgObj.setNotifyId(notificationId);
        msgObj.setExtraData(content);
        // Recorded so cleanMsgNotify can cancel it later.
        saveNotification(msgObj);
    }

    /**
     * Creates the channel only on Android O and later, where NotificationChannel exists; the
     * reflection check and catch make any failure silent. The result is false on every path and
     * the caller ignores it.
     */
    private boolean createNotificationChannel(String id, String name){
        try {
            Class notifyClass = Class.forName("android.app.NotificationChannel");
            if (notifyClass == null) {
                return false;
            }
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

	//for notification big picture style.
    private Bitmap loadImage(String imageUrl) {
        Bitmap bmp = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(imageUrl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");

            // getInputStream throws IOException for error statuses, which the catch turns into a
            // null result; the status check covers other non-OK codes.
            InputStream inputStream = conn.getInputStream();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int len = 0;
                // Reads the body in 1 KB chunks into memory before decoding; a body that does not
                // decode as an image also yields null.
                while ((len = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, len);
                }
                inputStream.close();
                outputStream.close();

                byte[] result = outputStream.toByteArray();
                bmp = BitmapFactory.decodeByteArray(result, 0, result.length);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also closes a stream left open by a failed read or a status other than OK.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return bmp;
    }
    
    
    /**
     * Static so entries survive across service instances until cleanMsgNotify clears them.
     */
    private static List<PushMessageBean> notifyList;

    private void saveNotification(PushMessageBean bean){
        if(notifyList==null){
            notifyList=new ArrayList<>();
        }
        notifyList.add(bean);
    }

    /**
     * Walks backwards so removing index i does not shift entries still to visit; with three
     * entries it cancels and removes 2, then 1, then 0.
     */
    public synchronized static void  cleanMsgNotify(){
        if(mNotificationManager!=null && notifyList !=null){
            if(notifyList.size()==0){
                return;
            }
            for(int i= notifyList.size()-1;i>=0;i--){
                PushMessageBean bean = notifyList.get(i);
                mNotificationManager.cancel(bean.getNotifyId());
                notifyList.remove(i);
            }
        }
    }




}
