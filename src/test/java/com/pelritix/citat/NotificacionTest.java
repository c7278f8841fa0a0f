/*
 * Feeds a data-only Firebase message straight to the messaging service and reads the posted
 * notification back from Robolectric's notification manager. It does this twice: once on the
 * current SDK and once with SDK_INT forced down.
 */
package com.pelritix.citat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.messaging.RemoteMessage;
import com.pelritix.citat.Firebase.MyFirebaseMessaginService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class NotificacionTest extends CitatTest {

    @Test
    public void aDataMessageBecomesNotificationNine() {
        MyFirebaseMessaginService service = Robolectric.setupService(MyFirebaseMessaginService.class);
        service.onMessageReceived(new RemoteMessage.Builder("citat@fcm.googleapis.com")
                .addData("title", "Cita confirmada").addData("body", "Te esperamos mañana a las 09:00").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The title and body come from the message's data map, and the notification is posted
        // under id 9.
        Notification notification = shadowOf(manager).getNotification(9);
        assertEquals("com.pelritix.citat.CITAT", notification.getChannelId());
        assertEquals("Cita confirmada", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Te esperamos mañana a las 09:00", notification.extras.getString(Notification.EXTRA_TEXT));

        int sdk = Build.VERSION.SDK_INT;
        // 25 is the last level before notification channels, so this message takes the service's
        // pre-channel path. The old value is restored in finally because the field is static and
        // would otherwise carry into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            service.onMessageReceived(new RemoteMessage.Builder("citat@fcm.googleapis.com")
                    .addData("title", "Cita cancelada").addData("body", "Tu cita de las 10:00 fue cancelada").build());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Both messages use the same id, so the second post replaced the first.
        notification = shadowOf(manager).getNotification(9);
        assertEquals("Cita cancelada", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tu cita de las 10:00 fue cancelada", notification.extras.getString(Notification.EXTRA_TEXT));
        // On this path the body is also set as the summary text.
        assertEquals("Tu cita de las 10:00 fue cancelada", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT)));
    }
}
