/*
 * Posts a notification, first creating one of two high-importance channels on Android O and later:
 * a silent text channel when no ringtone is given, or a voice channel that uses the given sound.
 * sendNotification runs the steps in order: create the channel, build the notification with that
 * channel id, attach the optional tap intent, then post it. Every call posts under id 1, so a new
 * notification replaces the one shown before. The NotificationManager is fetched on first use and
 * cached.
 */
package com.dk.qingdaobus.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;

import com.dk.qingdaobus.R;

/**
 * Extends ContextWrapper so getSystemService and getApplicationContext go through the wrapped
 * context.
 */
public class NotificationUtils extends ContextWrapper {
    private NotificationManager manager;

    /**
     * 注册通知渠道
     * @param ring 使用自定义铃声
     * @return 渠道id
     */
    private String createNotificationChannel(Uri ring) {
        String id;
        // Channels do not exist before O; the empty id returned here is used only by the
        // O-and-later builder branch, which is never taken below O.
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.O)
            return "";

        NotificationChannel notificationChannel;
        if(ring==null) {
            id = "Notification_BusArrive_Text";
            notificationChannel = new NotificationChannel(id, "到站提醒", NotificationManager.IMPORTANCE_HIGH);
            // On O and later the channel's sound decides what plays. The text channel is silenced
            // here, and the voice channel gets the ring URI.
            notificationChannel.setSound(null, null);
        }
        else {
            id="Notification_BusArrive_Voice";
            notificationChannel = new NotificationChannel(id, "到站声音提醒", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(ring, null);
        }
        getManager().createNotificationChannel(notificationChannel);
        return id;
    }

    public NotificationUtils(Context base) {
        super(base);
    }

    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * 获取通知
     * @param channelid 通知渠道id
     * @param title 标题
     * @param content 内容
     * @param ring 铃声uri
     * @return 通知
     */
    private Notification getChannelNotification( String channelid, String title, String content, Uri ring) {
        Notification.Builder notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification=new Notification.Builder(getApplicationContext(), channelid);
        }else {
            notification=new Notification.Builder(getApplicationContext());
        }
        // The builder's own sound matters only below O, where there are no channels.
        if(ring!=null)
            notification.setSound(ring);
        return notification.setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .build();
    }

    /**
     * 发送通知
     * @param ring 自定义铃声Uri，否则为空
     */
    public void sendNotification(String title, String content,PendingIntent contentIntent, Uri ring) {
        String channelid = createNotificationChannel(ring);
        Notification notification = getChannelNotification( channelid, title,content,ring);
        if(contentIntent!=null){
            notification.contentIntent=contentIntent;
        }

        // The fixed id 1 means each notification overwrites the previous one instead of stacking.
        getManager().notify(1,notification);
    }

}
