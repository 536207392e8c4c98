/*
 * Receives the reminder alarm broadcast and posts the Notification carried in its extras through
 * NotificationManager.
 */
package it.brinolix.arcadeorcs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Keys shared with MainActivity.scheduleNotification, which puts both extras.
     */
    public static String notificationIdExtra = "notification-id";
    public static String notificationExtra = "notification";
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(notificationExtra);
        // A missing id yields 0; posting again with the same id replaces the earlier notification.
        int id = intent.getIntExtra(notificationIdExtra, 0);
        notificationManager.notify(id, notification);
    }
}
