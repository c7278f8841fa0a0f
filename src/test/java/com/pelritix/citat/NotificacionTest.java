package com.pelritix.citat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.pelritix.citat.Firebase.MyFirebaseMessaginService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NotificacionTest extends CitatTest {

    @Test
    public void aDataMessageBecomesNotificationNine() {
        MyFirebaseMessaginService service = Robolectric.setupService(MyFirebaseMessaginService.class);
        service.onMessageReceived(new RemoteMessage.Builder("citat@fcm.googleapis.com")
                .addData("title", "Cita confirmada").addData("body", "Te esperamos mañana a las 09:00").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(9);
        assertEquals("com.pelritix.citat.CITAT", notification.getChannelId());
        assertEquals("Cita confirmada", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Te esperamos mañana a las 09:00", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
