/*
 * A Robolectric test of the launch screen, started with the package's launcher intent as a real
 * start would be. It checks that the logo gets a fade-in animation while the activity is being
 * created. It then advances the paused main looper by hand to show that nothing starts before 2.9
 * s. By 3.1 s the welcome screen must have opened with slide transitions, and the splash must be
 * finishing. By then a notification channel with the app's id must also exist.
 */
package su.dalnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import su.dalnoto.ui.channel.WelcomeActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashFadesInTheLogoThenOpensWelcomeAfterThreeSeconds() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("su.dalnoto");
        // The clock is read just before creation, so the waits below are measured from that point
        // and not from when the assertions run.
        long created = SystemClock.uptimeMillis();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).create();
        SplashActivity splash = controller.get();
        TextView logo = splash.findViewById(R.id.splash_text_logo);
        // This is checked after create and before start, so the animation has to be set in
        // onCreate.
        assertTrue(logo.getAnimation() instanceof AlphaAnimation);
        controller.start().resume().visible();
        // Nothing may start yet, since the looper has not been advanced.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // This idles up to 2.9 s after creation, minus the time setup already took; if setup took
        // 150 ms, the looper idles 2750 ms. Nothing may have started by then.
        ShadowLooper.idleMainLooper(created + 2900 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // 200 ms more reaches 3.1 s, so the next screen must be started between 2.9 and 3.1 s
        // after creation.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // These read what was passed to overridePendingTransition, so the splash must have called
        // it with these two animations.
        assertEquals(R.anim.slide_left_enter, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_left_exit, shadowOf(splash).getPendingTransitionExitAnimationResourceId());

        NotificationManager manager = splash.getSystemService(NotificationManager.class);
        // getNotificationChannel returns null for an unknown id, so this fails unless the channel
        // exists by the time the splash hands over.
        assertNotNull(manager.getNotificationChannel(EchoApplication.NOTIFICATION_CHANNEL_ID));
    }
}
