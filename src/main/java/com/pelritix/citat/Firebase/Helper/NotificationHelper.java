/*
 * Wraps a context to build notifications on Android 8.0 and later. The constructor registers the
 * app's notification channel, getManager returns a cached system manager, and getChannel returns a
 * builder tied to that channel.
 */
package com.pelritix.citat.Firebase.Helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.pelritix.citat.R;

public class NotificationHelper extends ContextWrapper {

    public static final String MY_CHANNEL_ID = "com.pelritix.citat.CITAT";
    public static final String MY_CHANNEL_NAME = "CITAT";

    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);
        // Channels exist only from API 26, so on older versions nothing is registered, and
        // getChannel, which needs API 26, must not be called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel()
    {
        NotificationChannel myChannel = new NotificationChannel(MY_CHANNEL_ID, MY_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        myChannel.enableVibration(true);
        myChannel.enableLights(true);
        myChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // Each new helper registers again with the same channel ID, which does not create a second
        // channel.
        getManager().createNotificationChannel(myChannel);
    }

    public NotificationManager getManager()
    {
        // Looked up on first use and reused afterwards.
        if (manager == null)
            manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getChannel(String title, String message,Bitmap bitmap)
    {
        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
        bigPictureStyle.bigPicture(bitmap);

        Uri eventtune = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel removes the notification when it is tapped; the builder is returned unbuilt
        // so callers can add to it before build().
        return new Notification.Builder(getApplicationContext(),MY_CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(bigPictureStyle)
                .setAutoCancel(true)
                .setSound(eventtune);
    }

}
