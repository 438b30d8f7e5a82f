/*
 * Robolectric tests of LoginActivity, with a fresh ChatServer for each test. The Before method
 * reaches the activity by clicking the login button on WelcomeActivity and following the activity
 * it starts. The tests check the empty-field refusals, a good and a wrong sign-in, and the options
 * menu. The WelcomeActivity controller is kept so a test can pause and resume it.
 */
package su.dalnoto.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import su.dalnoto.R;
import su.dalnoto.TestSupport;
import su.dalnoto.data.storage.TokenManager;
import su.dalnoto.data.storage.UserStorage;
import su.dalnoto.stubs.ChatServer;
import su.dalnoto.ui.channel.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ChatServer server;
    private ActivityController<WelcomeActivity> welcome;
    private LoginActivity login;

    @Before
    public void openLogin() throws Exception {
        server = TestSupport.startServer();
        welcome = TestSupport.openWelcome();
        welcome.get().findViewById(R.id.welcome_button_login).performClick();
        login = TestSupport.follow(welcome.get(), LoginActivity.class).get();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    private void signIn(String email, String password) {
        ((EditText) login.findViewById(R.id.login_edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        login.findViewById(R.id.login_button_login).performClick();
    }

    @Test
    public void refusesAnEmptyEmailThenAnEmptyPassword() {
        // A single space counts as an empty email, and its error alert shows without waiting.
        signIn(" ", "");
        assertEquals("Enter your email", TestSupport.alertText(login));
        assertTrue(TestSupport.alertHasColour(login, R.color.snackbar_error));

        signIn("anna@example.com", " ");
        // The password check is awaited, so its alert may come from work posted after the click.
        TestSupport.waitFor(() -> "Enter your password".equals(TestSupport.alertText(login)));
    }

    @Test
    public void goodCredentialsStoreTheUserAndReturnToWelcome() {
        signIn("anna@example.com", "anna-secret");
        // A successful sign-in finishes LoginActivity, and the toast and the stored user are
        // checked only once it is finishing.
        TestSupport.waitFor(login::isFinishing);

        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
        assertEquals("Anna", UserStorage.INSTANCE.getUser(RuntimeEnvironment.getApplication()).getName());
        // Pausing and resuming WelcomeActivity makes it show the newly stored user's name.
        welcome.pause().resume();
        assertEquals("Anna", ((TextView) welcome.get().findViewById(R.id.welcome_text_user_name)).getText().toString());
    }

    @Test
    public void wrongCredentialsShowTheServersError() {
        signIn("anna@example.com", "wrong");
        TestSupport.waitFor(() -> TestSupport.alertText(login) != null);

        // The alert joins the status code with the reason phrase that ChatServer puts in its
        // status line. No token is stored.
        assertEquals("HTTP 401 Wrong email or password", TestSupport.alertText(login));
        assertTrue(TestSupport.alertHasColour(login, R.color.snackbar_error));
        assertNull(TokenManager.INSTANCE.getToken(login));
    }

    @Test
    public void menuOpensNotificationSettingsGoesHomeAndSignsOut() throws Exception {
        // TestSupport.signIn signs in outside the activity, so sign-out has a token and a user to
        // clear.
        TestSupport.signIn("anna@example.com", "anna-secret");

        shadowOf(login).clickMenuItem(R.id.login_menu_action_show_badge);
        Intent settings = shadowOf(login).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("su.dalnoto", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        shadowOf(login).clickMenuItem(R.id.login_menu_action_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(UserStorage.INSTANCE.getUser(login));
        assertNull(TokenManager.INSTANCE.getToken(login));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The home item finishes LoginActivity.
        shadowOf(login).clickMenuItem(R.id.login_menu_action_home);
        assertTrue(login.isFinishing());
    }
}
