/*
 * Registers the app's single notification channel when the process starts. It builds the channel
 * through the static notificationChannel helper, so other code can create a channel with the same
 * id, name and importance.
 */
package su.dalnoto;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import android.content.Context;

public final class EchoApplication extends Application {
    public static final String NOTIFICATION_CHANNEL_ID = "echo_messages";

    @Override
    public void onCreate() {
        super.onCreate();
        // NotificationChannel and createNotificationChannel exist only from API 26; on older
        // versions nothing is registered.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = notificationChannel(this);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /** The app's one notification channel, named by app_name, at default importance. */
    public static NotificationChannel notificationChannel(Context context) {
        return new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT);
    }
}
