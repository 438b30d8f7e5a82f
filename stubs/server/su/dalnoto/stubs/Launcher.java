/*
 * Stand-in for the device's launcher: the host's part of the README's start command. It starts the
 * chat server stand-in, opens the manifest's launcher activity under Robolectric, lets the splash's
 * 3 s pass, opens the screen the splash starts and prints that welcome screen.
 */
package su.dalnoto.stubs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import su.dalnoto.BuildConfig;
import su.dalnoto.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class Launcher {

    @Test
    public void start() throws Exception {
        try (ChatServer server = new ChatServer(BuildConfig.BASE_URL, BuildConfig.PUSHER_APP_KEY, Path.of("stubs/users.json"))) {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
            Activity splash = open(launch);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // Unlike a device, Robolectric does not start the activity that the splash requests;
            // it only records that intent, so this line reads it from the splash's shadow and
            // builds that activity itself.
            Activity welcome = open(shadowOf(splash).getNextStartedActivity());
            RecyclerView channels = welcome.findViewById(R.id.welcome_recycler_view);
            for (int i = 0; i < 100 && (channels.getAdapter().getItemCount() < 2 || channels.getChildCount() == 0); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            System.out.println("== " + welcome.getClass().getSimpleName());
            print(welcome.findViewById(android.R.id.content), "");
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Prints each shown text of the view tree, indented by depth. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof RecyclerView) {
            System.out.println(indent + "channel rows:");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
