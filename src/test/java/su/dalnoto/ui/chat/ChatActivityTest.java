/*
 * Robolectric tests drive ChatActivity against a ChatServer that is started before each test and
 * closed after it. Most tests reach the chat the way a user would. openChat starts
 * WelcomeActivity, clicks one of its three channel rows, follows the ChatActivity that starts, and
 * waits until the swipe refresh stops. Tests that need a signed-in user call TestSupport.signIn
 * before openChat. Tests that read history post messages first, into a server that starts with
 * empty channels and keeps messages only in memory. The assertions cover history loading, send and
 * preview checks, the message popup, live socket messages, clearing a channel and the options
 * menu.
 */
package su.dalnoto.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.Spanned;
import android.view.Menu;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;


import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import su.dalnoto.R;
import su.dalnoto.TestSupport;
import su.dalnoto.data.model.Channel;
import su.dalnoto.data.model.Created;
import su.dalnoto.data.model.User;
import su.dalnoto.data.storage.TokenManager;
import su.dalnoto.data.storage.UserStorage;
import su.dalnoto.stubs.ChatServer;
import su.dalnoto.ui.channel.WelcomeActivity;

/**
 * Every test runs on a 400 by 1200 dp screen, and checks on view holders and child views only see
 * rows that are laid out within it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ChatActivityTest {
    /**
     * These are adapter positions of the rows openChat clicks in the welcome channel list, which
     * it waits to hold exactly three children.
     */
    private static final int PUBLIC = 0;
    private static final int ANNA_ROOM = 1;
    private static final int BORIS_ROOM = 2;
    /**
     * A new server is made for each test. failedHistoryLoadShowsAnAlert closes it and assigns a
     * new one, so the After method still has a running server to close.
     */
    private ChatServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /** Opens the chat of a channel row from the app's start, once its history has loaded. */
    private static ChatActivity openChat(int row) {
        WelcomeActivity welcome = TestSupport.openWelcome().get();
        RecyclerView channels = welcome.findViewById(R.id.welcome_recycler_view);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // click waits until all three rows exist.
        TestSupport.waitFor(() -> channels.getChildCount() == 3);
        channels.findViewHolderForAdapterPosition(row).itemView.performClick();
        ChatActivity chat = TestSupport.follow(welcome, ChatActivity.class).get();
        SwipeRefreshLayout swipe = chat.findViewById(R.id.chat_swipe_refresh);
        // Because of this wait, callers can count adapter items as soon as openChat returns, as
        // historyLoadsOnOpenAndOnPullNewestAtTheBottom does.
        TestSupport.waitFor(() -> !swipe.isRefreshing());
        return chat;
    }

    private static RecyclerView messages(ChatActivity chat) {
        return chat.findViewById(R.id.chat_recycler_view);
    }

    private static String text(ChatActivity chat, int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }

    /** The options menu as the action bar builds and prepares it. */
    private static Menu optionsMenu(ChatActivity chat) {
        // The PopupMenu serves only to supply a real Menu instance. Create is called before
        // prepare, so visibility changes made in onPrepareOptionsMenu show in the returned menu.
        Menu menu = new PopupMenu(chat, chat.findViewById(R.id.chat_recycler_view)).getMenu();
        chat.onCreateOptionsMenu(menu);
        chat.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static void clickYes() {
        // A dialog button click only posts its listener and the dismissal to the main looper, so
        // idling the looper runs them before the caller's next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void historyLoadsOnOpenAndOnPullNewestAtTheBottom() throws Exception {
        // Thirty messages go into anna-room before the chat opens, so all of them arrive in the
        // first history load.
        for (int i = 1; i <= 30; i++) {
            TestSupport.postMessage("anna-room", "Boris", "message " + i);
        }
        TestSupport.signIn("anna@example.com", "anna-secret");
        ChatActivity chat = openChat(ANNA_ROOM);
        RecyclerView list = messages(chat);

        assertEquals("anna-room", chat.getTitle().toString());
        assertEquals("Anna", text(chat, R.id.chat_edit_user));
        assertEquals(30, list.getAdapter().getItemCount());
        // With 30 items at positions 0 to 29, a last visible position of 29 means the list is
        // scrolled to the newest message, and row 29 holds message 30.
        assertEquals(29, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        TextView last = list.findViewHolderForAdapterPosition(29).itemView.findViewById(R.id.chat_item_text_message);
        assertEquals("message 30", last.getText().toString());

        SwipeRefreshLayout swipe = chat.findViewById(R.id.chat_swipe_refresh);
        // The pull must start a refresh at once. Afterwards the count is still 30 rather than 60,
        // so a reload replaces the list instead of appending the same history again.
        TestSupport.pull(swipe);
        assertTrue(swipe.isRefreshing());
        TestSupport.waitFor(() -> !swipe.isRefreshing());
        assertEquals(30, list.getAdapter().getItemCount());
    }

    @Test
    public void nicknameStaysEmptyForTheGuestIdAndTheTestName() {
        // Each pass stores a different user and opens a new chat. The first user has id 2, which
        // ChatServer treats as its guest, and the second has id 9 and the name shown. For both,
        // the nickname field must stay empty, while Anna's name is copied in, as the history test
        // checks.
        for (User user : new User[]{new User(2, "Guest", new Created("", 3, "UTC")), new User(9, "Тест тест 1", new Created("", 3, "UTC"))}) {
            UserStorage.INSTANCE.saveUser(RuntimeEnvironment.getApplication(), user);
            ChatActivity chat = openChat(PUBLIC);
            assertEquals("", text(chat, R.id.chat_edit_user));
        }
    }

    @Test
    public void failedHistoryLoadShowsAnAlert() throws Exception {
        // The shared server is closed so the one-response MockWebServer answers instead. A new
        // shared server is started at the end for the After method to close.
        server.close();
        // The body says success false under MockResponse's default status of 200, so the activity
        // has to read the success flag, not only the HTTP status, to report the failed load.
        try (MockWebServer failing = TestSupport.serveOnly(new MockResponse().setBody("{\"success\": false, \"data\": []}"))) {
            // The chat is started directly with a channel extra rather than through openChat,
            // which would first need the welcome screen's channel list.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                    .putExtra("channel", new Channel("c1", 1, "anna-room", "", 0, "Anna", ""));
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
            TestSupport.waitFor(() -> TestSupport.alertText(chat) != null);

            assertEquals("Failed to load messages.", TestSupport.alertText(chat));
            assertTrue(TestSupport.alertHasColour(chat, R.color.snackbar_error));
        }
        server = TestSupport.startServer();
    }

    @Test
    public void sendRefusesAShortNicknameThenAnEmptyMessageThenStoresIt() {
        ChatActivity chat = openChat(PUBLIC);
        EditText user = chat.findViewById(R.id.chat_edit_user);
        EditText message = chat.findViewById(R.id.chat_edit_message);

        // Trimmed, " ab " leaves 2 characters, below the minimum of 3. The alert is read without
        // waiting, so this refusal happens within the click itself.
        user.setText(" ab ");
        chat.findViewById(R.id.chat_button_send).performClick();
        assertEquals("The nickname needs at least 3 characters", TestSupport.alertText(chat));

        user.setText("Visitor");
        message.setText("  ");
        chat.findViewById(R.id.chat_button_send).performClick();
        // Unlike the nickname check, the blank-message check is awaited, so its alert may appear
        // only after work the click posts.
        TestSupport.waitFor(() -> "Enter a message".equals(TestSupport.alertText(chat)));

        message.setText("hello all");
        chat.findViewById(R.id.chat_button_send).performClick();
        TestSupport.waitFor(() -> "Message sent".equals(TestSupport.alertText(chat)));
        assertTrue(TestSupport.alertHasColour(chat, R.color.snackbar_success));
        // After a successful send, the message field is cleared but the nickname is kept. The
        // public channel, empty at the start, ends up with exactly one item.
        assertEquals("", message.getText().toString());
        assertEquals("Visitor", user.getText().toString());
        TestSupport.waitFor(() -> messages(chat).getAdapter().getItemCount() == 1);
    }

    @Test
    public void previewShowsTheNicknameInBoldOverTheMessage() {
        ChatActivity chat = openChat(PUBLIC);
        ((EditText) chat.findViewById(R.id.chat_edit_user)).setText("Visitor");
        chat.findViewById(R.id.chat_button_preview).performClick();
        // With no message text, the preview button opens no dialog at all. No dialog has been
        // shown earlier in this test, so the latest one is null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((EditText) chat.findViewById(R.id.chat_edit_message)).setText("hi there");
        chat.findViewById(R.id.chat_button_preview).performClick();
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        Spanned shown = (Spanned) shadowOf(preview).getMessage();
        // The preview text is the nickname, a newline and the message. Its first StyleSpan must be
        // bold and cover exactly the nickname, characters 0 to 7.
        assertEquals("Visitor\nhi there", shown.toString());
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("Visitor", shown.subSequence(shown.getSpanStart(bold), shown.getSpanEnd(bold)).toString());

        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(preview.isShowing());
    }

    @Test
    public void nicknameTapAndReplyMentionAndCopyPutsTheMessageOnTheClipboard() throws Exception {
        TestSupport.postMessage("pt", "Boris", "hello");
        ChatActivity chat = openChat(PUBLIC);
        RecyclerView list = messages(chat);
        TestSupport.waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.chat_item_text_user).performClick();
        // Tapping the sender's name sets the message field to the name with a leading @ and a
        // space on each side.
        assertEquals(" @Boris ", text(chat, R.id.chat_edit_message));

        list.getChildAt(0).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.chat_item_menu_action_reply));
        // Reply adds a second mention after the first instead of replacing the text, which leaves
        // two spaces between them.
        assertEquals(" @Boris  @Boris ", text(chat, R.id.chat_edit_message));

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.chat_item_menu_action_copy));
        ClipboardManager clipboard = chat.getSystemService(ClipboardManager.class);
        // Copy puts the mention and the text on the clipboard as "@Boris hello", without the outer
        // spaces, and shows a toast.
        assertEquals("@Boris hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Message copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publicChannelReceivesLiveMessagesWithoutMarkingRead() throws Exception {
        ChatActivity chat = openChat(PUBLIC);
        // ChatServer pushes a stored message only to sockets subscribed at that moment, so posting
        // before the subscription exists would leave the chat nothing to show.
        TestSupport.waitFor(() -> server.hasSubscriber("echo-" + ChatServer.PUBLIC_CHANNEL_ID + "-channel"));

        TestSupport.postMessage("pt", "Boris", "live hello");
        TestSupport.postMessage("pt", "Anna", "live reply");
        Thread.sleep(500); // both arrive before the main thread shows the first
        TestSupport.waitFor(() -> messages(chat).getAdapter().getItemCount() == 2);
        // User id 2 is ChatServer's guest. A null read time shows that no update-read call reached
        // the server for pt.
        assertNull(server.lastRead(2, "pt"));
    }

    @Test
    public void privateChannelSubscribesWithItsSignatureAndMarksLiveMessagesRead() throws Exception {
        TestSupport.signIn("anna@example.com", "anna-secret");
        ChatActivity chat = openChat(ANNA_ROOM);
        Channel channel = chat.getIntent().getParcelableExtra("channel");
        // ChatServer only accepts a private socket channel with a signature from
        // /api/broadcasting/auth, which it refuses to the guest. This wait therefore also shows
        // that the signed-in user's token was sent.
        TestSupport.waitFor(() -> server.hasSubscriber("private-echo-" + channel.getId() + "-channel"));

        TestSupport.postMessage("anna-room", "Boris", "private hello");
        RecyclerView list = messages(chat);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Boris", ((TextView) list.getChildAt(0).findViewById(R.id.chat_item_text_user)).getText().toString());
        // A live message in a private channel must lead to an update-read for user 1 on anna-room.
        // That call may come after the row appears, so it is awaited.
        TestSupport.waitFor(() -> server.lastRead(1, "anna-room") != null);
    }

    @Test
    public void ownerClearsTheChannelAndOthersAreRefused() throws Exception {
        TestSupport.postMessage("anna-room", "Boris", "to be cleared");
        TestSupport.postMessage("boris-room", "Anna", "stays");
        TestSupport.signIn("anna@example.com", "anna-secret");

        ChatActivity own = openChat(ANNA_ROOM);
        // The clear item is visible to Anna in anna-room, the room she owns.
        assertTrue(optionsMenu(own).findItem(R.id.chat_menu_action_clear_channel).isVisible());
        shadowOf(own).clickMenuItem(R.id.chat_menu_action_clear_channel);
        clickYes();
        TestSupport.waitFor(() -> "The channel is cleared".equals(TestSupport.alertText(own)));
        assertTrue(TestSupport.alertHasColour(own, R.color.snackbar_success));
        TestSupport.waitFor(() -> messages(own).getAdapter().getItemCount() == 0);

        ChatActivity other = openChat(BORIS_ROOM);
        // clickMenuItem still fires the hidden item, so the refusal that follows comes from the
        // server. ChatServer answers a non-owner with success false, and the list keeps its one
        // message.
        assertFalse(optionsMenu(other).findItem(R.id.chat_menu_action_clear_channel).isVisible());
        shadowOf(other).clickMenuItem(R.id.chat_menu_action_clear_channel);
        clickYes();
        TestSupport.waitFor(() -> "Failed to clear channel.".equals(TestSupport.alertText(other)));
        assertTrue(TestSupport.alertHasColour(other, R.color.snackbar_error));
        assertEquals(1, messages(other).getAdapter().getItemCount());
    }

    @Test
    public void menuGoesHomeOpensNotificationSettingsAndSignsOut() throws Exception {
        TestSupport.signIn("anna@example.com", "anna-secret");
        ChatActivity chat = openChat(ANNA_ROOM);

        shadowOf(chat).clickMenuItem(R.id.chat_menu_action_show_badge);
        Intent settings = shadowOf(chat).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The badge item opens the system notification settings for this app's package.
        assertEquals("su.dalnoto", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        shadowOf(chat).clickMenuItem(R.id.chat_menu_action_logout);
        clickYes();
        // Confirming sign-out clears both the stored token and the stored user, and starts
        // WelcomeActivity.
        assertNull(TokenManager.INSTANCE.getToken(chat));
        assertNull(UserStorage.INSTANCE.getUser(chat));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        // Earlier started intents are cleared so the null check below sees only what the home item
        // starts.
        shadowOf(chat).clearNextStartedActivities();
        shadowOf(chat).setIsTaskRoot(false);
        shadowOf(chat).clickMenuItem(R.id.chat_menu_action_home);
        // When the chat is not the task root, home only finishes it and starts nothing.
        assertTrue(chat.isFinishing());
        assertNull(shadowOf(chat).getNextStartedActivity());

        ChatActivity root = openChat(PUBLIC);
        shadowOf(root).setIsTaskRoot(true);
        // As task root, home both finishes the chat and starts WelcomeActivity.
        shadowOf(root).clickMenuItem(R.id.chat_menu_action_home);
        assertTrue(root.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
    }
}
