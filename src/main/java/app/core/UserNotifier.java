/*
 * Registers two notification channels and posts tappable messages. On API 26 and later,
 * createChannels must run before any post, because a notification is shown only on a channel that
 * exists.
 */
package app.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cylenex.drivesync.R;

/** Posts the app's notifications: the sync's progress (channel "sync") and messages to the user (channel "messages"). */
public final class UserNotifier {
    private UserNotifier() {
    }

    public static void createChannels(Context context) {
        // Channels exist only from API 26, so on earlier versions this does nothing, and the
        // builders' channel ids go unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel("sync", context.getString(R.string.notification_channel_sync), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel("messages", context.getString(R.string.notification_channel_messages), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** Shows a message that opens the given screen when tapped. */
    public static void post(Class<?> activity, String title, String text, int id) {
        Context context = AppContext.context;
        // The notification id doubles as the request code, so messages with different ids keep
        // separate pending intents instead of replacing each other's. FLAG_IMMUTABLE meets Android
        // 12's rule that every pending intent declare its mutability.
        PendingIntent intent = PendingIntent.getActivity(context, id, new Intent(context, activity), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "messages")
                .setSmallIcon(R.drawable.ic_cloud_google_drive)
                .setContentTitle(title)
                .setContentIntent(intent)
                .setAutoCancel(true);
        // A null text leaves only the title. Otherwise the big-text style lets long text expand
        // beyond one line.
        if (text != null) {
            builder.setContentText(text).setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }
        try {
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (SecurityException e) {
            Logger.warn("Notification {} not shown: no permission", id);
        }
    }
}
