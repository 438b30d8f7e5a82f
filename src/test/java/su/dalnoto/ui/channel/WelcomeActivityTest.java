/*
 * Robolectric tests of the welcome screen, each reached the way a user reaches it: through the
 * splash, started from the launcher intent. A fresh local chat server is started before every test
 * and closed after it. The tests sign in, post messages and check the screen against that server.
 * They cover the signed-out and signed-in header, the channel list with its default first row, the
 * message badges and pull-to-refresh, the alert for an HTTP failure, opening a chat from a row,
 * sending the FCM token, and signing out through the exit dialog.
 */
package su.dalnoto.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import su.dalnoto.R;
import su.dalnoto.TestSupport;
import su.dalnoto.data.model.Channel;
import su.dalnoto.data.storage.TokenManager;
import su.dalnoto.data.storage.UserStorage;
import su.dalnoto.stubs.ChatServer;
import su.dalnoto.ui.chat.ChatActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class WelcomeActivityTest {
    private ChatServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, and startServer also resets the view model factory left
        // over from the previous test.
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() throws IOException {
        server.close();
    }

    @Test
    public void showsVersionDescriptionWithWorkingLinkAndSignedOutButtons() {
        // openWelcome waits out the splash's 3 s delay and builds the activity the splash started.
        WelcomeActivity welcome = TestSupport.openWelcome().get();

        assertEquals("Version 1.0", ((TextView) welcome.findViewById(R.id.welcome_text_version)).getText().toString());
        TextView description = welcome.findViewById(R.id.welcome_text_description);
        assertTrue(description.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) description.getText()).getSpans(0, description.length(), URLSpan.class);
        // Clicking the first link span must start a VIEW intent, which Robolectric records instead
        // of opening it.
        links[0].onClick(description);
        Intent opened = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://chat.example/about", opened.getDataString());

        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_button_login).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.welcome_button_logout).getVisibility());
    }

    @Test
    public void signedInUserSeesNameAndLogoutButton() throws IOException {
        // The token and user are stored before the screen is set up, so it shows the signed-in
        // state from the start.
        TestSupport.signIn("anna@example.com", "anna-secret");
        WelcomeActivity welcome = TestSupport.openWelcome().get();

        assertEquals("Anna", ((TextView) welcome.findViewById(R.id.welcome_text_user_name)).getText().toString());
        assertEquals(View.GONE, welcome.findViewById(R.id.welcome_button_login).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_button_logout).getVisibility());
    }

    @Test
    public void listsDefaultChannelFirstThenServerChannelsAndRefreshesOnPull() throws Exception {
        // 100 messages from another client, more than the badge can show in full.
        for (int i = 0; i < 100; i++) {
            TestSupport.postMessage("anna-room", "Boris", "hello " + i);
        }
        WelcomeActivity welcome = TestSupport.openWelcome().get();
        RecyclerView list = welcome.findViewById(R.id.welcome_recycler_view);
        // The list loads off the main thread; three rows means the default channel plus the
        // server's two.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);

        // The default channel comes first, with no last-message time and no badge.
        assertRow(list, 0, "The public channel \"Just Talk\"", "Guest", false, null);
        // A count of 100 is capped on the badge and shown as 99+.
        assertRow(list, 1, "anna-room", "Anna", true, "99+");
        // A channel with no messages hides both the time and the badge.
        assertRow(list, 2, "boris-room", "Boris", false, null);

        // These seven messages are posted after the list loaded, so they can only appear through a
        // pull.
        for (int i = 0; i < 7; i++) {
            TestSupport.postMessage("boris-room", "Anna", "hi " + i);
        }
        SwipeRefreshLayout swipe = welcome.findViewById(R.id.welcome_swipe_refresh);
        TestSupport.pull(swipe);
        // The wait ends when the refresh indicator stops and the third badge reads 7, showing that
        // a count below the cap is shown exactly.
        TestSupport.waitFor(() -> !swipe.isRefreshing() && list.getChildCount() == 3
                && ((TextView) list.getChildAt(2).findViewById(R.id.channel_item_text_badge)).getText().toString().equals("7"));
        assertRow(list, 2, "boris-room", "Boris", true, "7");
    }

    private static void assertRow(RecyclerView list, int position, String name, String owner, boolean hasMessages, String badge) {
        // findViewHolderForAdapterPosition returns null for a row that has no view, so callers
        // must wait until the rows are laid out.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.channel_item_text_name)).getText().toString());
        assertEquals(owner, ((TextView) row.findViewById(R.id.channel_item_text_owner)).getText().toString());
        assertEquals(hasMessages ? View.VISIBLE : View.GONE, row.findViewById(R.id.channel_item_text_last_msg_created).getVisibility());
        TextView badgeView = row.findViewById(R.id.channel_item_text_badge);
        assertEquals(badge == null ? View.GONE : View.VISIBLE, badgeView.getVisibility());
        if (badge != null) {
            assertEquals(badge, badgeView.getText().toString());
        }
    }

    @Test
    public void failedLoadShowsAlertInErrorColour() throws Exception {
        // The chat server is closed first to free the app's port, which serveOnly then takes with
        // a server that answers 500 to every request.
        server.close();
        try (MockWebServer failing = TestSupport.serveOnly(new MockResponse().setResponseCode(500))) {
            WelcomeActivity welcome = TestSupport.openWelcome().get();
            TestSupport.waitFor(() -> TestSupport.alertText(welcome) != null);

            // The alert shows the message of Retrofit's HttpException, built from the status code
            // and MockWebServer's reason phrase.
            assertEquals("HTTP 500 Server Error", TestSupport.alertText(welcome));
            assertTrue(TestSupport.alertHasColour(welcome, R.color.snackbar_error));
        }
        // A new server is started so that the @After method has an open server to close.
        server = TestSupport.startServer();
    }

    @Test
    public void tappingARowOpensItsChat() {
        WelcomeActivity welcome = TestSupport.openWelcome().get();
        RecyclerView list = welcome.findViewById(R.id.welcome_recycler_view);
        TestSupport.waitFor(() -> list.getChildCount() == 3);

        // Position 1 is the first server channel; its Channel should reach the chat as the
        // Parcelable "channel" extra.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent chat = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("anna-room", ((Channel) chat.getParcelableExtra("channel")).getName());
    }

    @Test
    public void sendsTheFcmTokenAndOnlyLogsAFailedFetch() throws IOException {
        TestSupport.signIn("anna@example.com", "anna-secret");
        WelcomeActivity welcome = TestSupport.openWelcome().get();
        // The token is sent asynchronously after the screen opens, so this waits until the server
        // has recorded one.
        TestSupport.waitFor(() -> server.fcmToken(1) != null);
        // The token sent must be the one FirebaseMessaging returns.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), server.fcmToken(1));

        // This feeds a failed token task straight to the screen's completion callback. It must be
        // logged under FCM_ERROR with the exception attached.
        new WelcomeCallbacks(welcome).onComplete(Tasks.forException(new IOException("no network")));
        assertTrue(ShadowLog.getLogsForTag("FCM_ERROR").stream().anyMatch(log -> log.throwable instanceof IOException));
    }

    @Test
    public void exitDialogSignsOutAndShowsTheSignedOutWelcome() throws IOException {
        TestSupport.signIn("anna@example.com", "anna-secret");
        WelcomeActivity welcome = TestSupport.openWelcome().get();

        // The logout button opens the exit dialog, and its positive button runs the sign-out.
        welcome.findViewById(R.id.welcome_button_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This runs the queued work, so the start of the new activity gets recorded.
        ShadowLooper.idleMainLooper();

        assertNull(TokenManager.INSTANCE.getToken(RuntimeEnvironment.getApplication()));
        assertNull(UserStorage.INSTANCE.getUser(RuntimeEnvironment.getApplication()));
        // The signed-out screen is a new WelcomeActivity started by the dialog, not the old one
        // refreshed.
        WelcomeActivity signedOut = TestSupport.follow(welcome, WelcomeActivity.class).get();
        assertEquals(View.VISIBLE, signedOut.findViewById(R.id.welcome_button_login).getVisibility());
        assertEquals(View.GONE, signedOut.findViewById(R.id.welcome_button_logout).getVisibility());
    }
}
