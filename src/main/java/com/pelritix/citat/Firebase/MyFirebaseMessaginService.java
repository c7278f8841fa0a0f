/*
 * Turns incoming push messages into system notifications. onMessageReceived copies the message's
 * title and body into the shared Config fields and then posts a notification. On API 26 and later
 * it uses the channel-based NotificationHelper path, and before that the NotificationCompat path;
 * both read Config, so the data must be stored first. Both paths post under the same ID, so each
 * new message replaces the previous notification. A Picasso Target can route a loaded image into
 * the same two paths.
 */
package com.pelritix.citat.Firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.pelritix.citat.Firebase.Config.Config;
import com.pelritix.citat.Firebase.Helper.NotificationHelper;
import com.pelritix.citat.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MyFirebaseMessaginService extends FirebaseMessagingService {


    /**
     * When an image finishes loading, it is shown through the path that matches the device's API
     * level; a failure and the placeholder stage do nothing.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showNotificationWithImageLevel26(bitmap);
            } else {
                showNotificationWithImage(bitmap);
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showNotificationWithImageLevel26(Bitmap bitmap)

    {
        NotificationHelper helper = new NotificationHelper(getBaseContext());
        Notification.Builder builder = helper.getChannel(Config.title,Config.message,bitmap);
        // ID 9 is shared with the pre-26 path, so a later notify call updates this notification
        // instead of adding another.
        helper.getManager().notify(9,builder.build());

    }


    private void showNotificationWithImage(Bitmap bitmap)
    {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setSummaryText(Config.message);
        bigPictureStyle.bigPicture(bitmap);

        Uri eventtune = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This builder has no channel ID, which matches devices below API 26, since they have no
        // channels.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(Config.title)
                        .setContentText(Config.message)
                        .setStyle(bigPictureStyle)
                        .setAutoCancel(true)
                        .setSound(eventtune);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(9,builder.build());
    }



    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {



        super.onMessageReceived(remoteMessage);
        System.out.println("Entra al metodo");

        // Config is updated and a notification shown only when data is present; the bitmap passed
        // is null, not a loaded image.
        if (remoteMessage.getData() != null)
        {
            getData(remoteMessage);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showNotificationWithImageLevel26(null);
            } else {
                showNotificationWithImage(null);
            }
        }
    }


    public void getData(RemoteMessage remoteMessage) {

        // A missing "body" or "title" key leaves the field null, since Map.get returns null for
        // absent keys.
        Config.message = remoteMessage.getData().get("body");
        Config.title = remoteMessage.getData().get("title");
    }


    private void getImage(RemoteMessage remoteMessage) {

        Config.message = remoteMessage.getData().get("body");
        Config.title = remoteMessage.getData().get("title");


        if (remoteMessage.getData() != null)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

    }
}
