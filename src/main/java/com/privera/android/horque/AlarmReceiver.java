package com.privera.android.horque;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

/**
 * Shows a notification for a broadcast; the extras must hold "message" and "id", and may hold
 * "DeepLink".
 */
public class AlarmReceiver extends BroadcastReceiver {
    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle b = intent.getExtras();
        String message = b.getString("message");
        int id = b.getInt("id");

        String deeplink = b.getString("DeepLink");
        Uri alarmSound = RingtoneManager.getDefaultUri (RingtoneManager.TYPE_NOTIFICATION);


        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification)
                .setLargeIcon(largeIcon)
                .setSound(alarmSound)
                .setVibrate(new long[]{0, 500})
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        Intent resultIntent = new Intent(context, HorqueActivity.class);

        // A null or empty deep link adds no extras, so the activity opens normally.
        if (deeplink != null && !deeplink.isEmpty()) {
            // Set deeplink to parse
            Bundle bundle = new Bundle();
            bundle.putString("DeepLink", deeplink);
            resultIntent.putExtras(bundle);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Puts the activity's declared parents under it, so Back from the notification stays in
        // the app.
        stackBuilder.addParentStack(HorqueActivity.class);

        stackBuilder.addNextIntent(resultIntent);
        // The notification id is the request code, so each notification keeps its own PendingIntent
        // and deep link; FLAG_UPDATE_CURRENT refreshes the extras of a reused id. Android 12 needs
        // the mutability stated, and nothing fills this intent in.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        id,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id from the extras is the notification id, so a second alarm with the same id
        // replaces the earlier notification.
        mNotificationManager.notify(id, mBuilder.build());
    }
}
