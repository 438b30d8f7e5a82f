package su.dalnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.google.gson.Gson;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import su.dalnoto.data.model.LoginData;
import su.dalnoto.data.model.LoginRequest;
import su.dalnoto.data.model.LoginResponse;
import su.dalnoto.data.model.SendMessageRequest;
import su.dalnoto.data.model.User;
import su.dalnoto.data.storage.TokenManager;
import su.dalnoto.data.storage.UserStorage;
import su.dalnoto.stubs.ChatServer;
import su.dalnoto.ui.channel.WelcomeActivity;

/** Starts the chat server stand-in, signs in, and waits for what the app does off the main thread. */
public final class TestSupport {
    private TestSupport() {
    }

    public static ChatServer startServer() throws Exception {
        // lifecycle keeps the first test's Application in a process-wide factory; each test has its own.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        return new ChatServer(BuildConfig.BASE_URL, BuildConfig.PUSHER_APP_KEY, Path.of("stubs/users.json"));
    }

    /** Signs in at the server and stores the token and user as the login screen does. */
    public static User signIn(String email, String password) throws IOException {
        Request request = new Request.Builder().url(BuildConfig.BASE_URL + "api/v1/auth/login")
                .post(RequestBody.create(new Gson().toJson(new LoginRequest(email, password)), MediaType.get("application/json")))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            LoginData data = new Gson().fromJson(response.body().string(), LoginResponse.class).getData();
            TokenManager.INSTANCE.saveToken(RuntimeEnvironment.getApplication(), data.getAccess_token());
            UserStorage.INSTANCE.saveUser(RuntimeEnvironment.getApplication(), data.getUser());
            return data.getUser();
        }
    }

    /** Posts a message to a channel as another client of the server would. */
    public static void postMessage(String channel, String user, String message) throws IOException {
        Request request = new Request.Builder().url(BuildConfig.BASE_URL + "api/v1/channel/" + channel + "/store-message")
                .header("X-User-Id", "2").header("X-Signature", "other-client")
                .post(RequestBody.create(new Gson().toJson(new SendMessageRequest(channel, user, message)), MediaType.get("application/json")))
                .build();
        new OkHttpClient().newCall(request).execute().close();
    }

    /** Serves response to every request at the app's server address, in place of the stand-in. */
    public static MockWebServer serveOnly(MockResponse response) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return response;
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), HttpUrl.get(BuildConfig.BASE_URL).port());
        return server;
    }

    /** Opens the app from its launcher activity and follows the splash to the welcome screen. */
    public static ActivityController<WelcomeActivity> openWelcome() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return follow(splash, WelcomeActivity.class);
    }

    /** Builds and shows the activity that from started last, which must be of the given type. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Pulls the list down, as a swipe calls the listener the screen registered. */
    public static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * Runs the main looper until condition holds, for at most 10 s; its clock moves on with real
     * time, so animations and the Snackbar queue move on too.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /** The text of the Snackbar shown on the activity, or null. */
    public static String alertText(Activity activity) {
        ShadowLooper.idleMainLooper();
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Whether the shown Snackbar has the background colour colorRes. */
    public static boolean alertHasColour(Activity activity, int colorRes) {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        View layout = (View) text.getParent().getParent();
        return ((ColorDrawable) layout.getBackground()).getColor() == ContextCompat.getColor(activity, colorRes);
    }
}
