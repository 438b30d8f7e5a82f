package su.dalnoto;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import okhttp3.internal.platform.a_2;

import p3.p_2;

public final class EchoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // NotificationChannel exists only from API 26, so older devices skip channel setup
        // entirely.
        if (Build.VERSION.SDK_INT >= 26) {
            p_2.l();
            NotificationChannel channel = p_2.b();
            p_2.m(channel);
            NotificationManager notificationManager = (NotificationManager) a_2.b(this);
            // This runs at process start, before anything can post to the channel.
            notificationManager.createNotificationChannel(channel);
        }
    }
}
