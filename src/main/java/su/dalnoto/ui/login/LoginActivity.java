/*
 * Login screen that reads email and password, checks them on click and hands them to
 * LoginViewModel.login. An observer on the view model's auth state drives the progress bar and the
 * outcome. The bar is shown only for Loading and hidden for Idle, Success and Error. Success shows
 * a toast and leaves the screen, while Error shows an alert anchored on the login button. Back,
 * the home menu item and a successful login all leave through exitToWelcome. progressBar and
 * viewModel are assigned in onCreate, and reading either before that throws an
 * uninitialized-property exception.
 */
package su.dalnoto.ui.login;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import androidx.appcompat.app.AppCompatActivity;

import su.dalnoto.AppResources;
import su.dalnoto.utils.Helper;

import androidx.lifecycle.ViewModelProvider;

public final class LoginActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate; every auth-state branch reads it and throws if it is still null.
     */
    private ProgressBar progressBar;
    /**
     * Assigned in onCreate before the click listener is installed; onLoginButtonClick throws if it
     * is still null.
     */
    private LoginViewModel viewModel;

    /**
     * overridePendingTransition must follow finish so that the slide-left pair animates this exit;
     * shared by back, the home item and a successful login.
     */
    private final void exitToWelcome() {
        finish();
        overridePendingTransition(AppResources.anim.slide_left_enter, AppResources.anim.slide_left_exit);
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitToWelcome so it gets the same exit animation as the other ways
        // out.
        exitToWelcome();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.layout.activity_login);

        View findViewById = findViewById(AppResources.id.login_progress_bar);
        // Only the progress bar lookup is null-checked, so a missing bar fails here rather than
        // later inside the observer.
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.progressBar = (ProgressBar) findViewById;
        EditText editEmail = (EditText) findViewById(AppResources.id.login_edit_email);
        EditText editPassword = (EditText) findViewById(AppResources.id.login_edit_password);
        Button buttonLogin = (Button) findViewById(AppResources.id.login_button_login);
        // ViewModelProvider scoped to this activity returns the same LoginViewModel while the
        // activity's store lives, so its auth state is kept across recreation.
        LoginViewModel loginViewModel = (LoginViewModel) new ViewModelProvider(this).get(LoginViewModel.class);
        this.viewModel = loginViewModel;
        // The observer is registered with this activity as lifecycle owner.
        loginViewModel.getAuthState().observe(this, new AuthStateObserver(new Function1() {
            @Override
            public Object invoke(Object obj) {
                // Bridges the untyped Function1 call to the typed handler and returns Unit, as a
                // Kotlin function must.
                invoke((AuthState) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(AuthState authState) {
                // Every state sets the progress bar. Only Loading shows it.
                if (authState instanceof AuthState.Idle) {
                    View view = LoginActivity.this.progressBar;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                        throw null;
                    }
                    view.setVisibility(View.GONE);
                } else if (authState instanceof AuthState.Loading) {
                    View view2 = LoginActivity.this.progressBar;
                    if (view2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                        throw null;
                    }
                    view2.setVisibility(View.VISIBLE);
                } else if (authState instanceof AuthState.Success) {
                    View view3 = LoginActivity.this.progressBar;
                    if (view3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                        throw null;
                    }
                    view3.setVisibility(View.GONE);
                    Context context = LoginActivity.this;
                    // The toast is created before the activity finishes, while the context is still usable.
                    Toast.makeText(context, context.getString(AppResources.string.alrert_login_successful), Toast.LENGTH_SHORT).show();
                    LoginActivity.this.exitToWelcome();
                } else if (authState instanceof AuthState.Error) {
                    View view4 = LoginActivity.this.progressBar;
                    if (view4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                        throw null;
                    }
                    view4.setVisibility(View.GONE);
                    Helper helper = Helper.INSTANCE;
                    LoginActivity loginActivity = LoginActivity.this;
                    // buttonLogin is the anchor view for the alert and must not be null.
                    Intrinsics.checkNotNullExpressionValue(buttonLogin, "$buttonLogin");
                    // The error text comes from the state itself, unlike the validation alerts,
                    // which use string resources.
                    helper.showAlert(loginActivity, buttonLogin, ((AuthState.Error) authState).getMessage(), AppResources.color.snackbar_error);
                }
            }
        }));
        // The listener captures the field views, so each click reads their current text.
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoginActivity.onLoginButtonClick(editEmail, editPassword, LoginActivity.this, buttonLogin, view);
            }
        });
    }

    /**
     * Email is checked before password, so only the first empty field is reported. login runs only
     * when both trimmed values are non-empty.
     */
    private static final void onLoginButtonClick(EditText editEmail, EditText editPassword, LoginActivity loginActivity, Button button, View view) {
        Intrinsics.checkNotNullParameter(loginActivity, "this$0");
        // Trimming makes input of only spaces count as empty; for example, "  user  " is sent as
        // "user".
        String email = StringsKt.trim(editEmail.getText().toString()).toString();
        String password = StringsKt.trim(editPassword.getText().toString()).toString();
        if (email.length() == 0) {
            Helper helper = Helper.INSTANCE;
            // Fails fast if the button lookup returned null, since the alert is anchored to it.
            Intrinsics.checkNotNull(button);
            String string = loginActivity.getString(AppResources.string.alrert_login_enter_email);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            helper.showAlert(loginActivity, button, string, AppResources.color.snackbar_error);
        } else if (password.length() == 0) {
            Helper helper2 = Helper.INSTANCE;
            Intrinsics.checkNotNull(button);
            String string2 = loginActivity.getString(AppResources.string.alrert_login_enter_password);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            helper2.showAlert(loginActivity, button, string2, AppResources.color.snackbar_error);
        } else {
            LoginViewModel loginViewModel = loginActivity.viewModel;
            if (loginViewModel != null) {
                loginViewModel.login(email, password);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(AppResources.menu.login_menu, menu);
        // setGroupDividerEnabled is called only on API 28 or later and only when a menu was passed. Returning true
        // keeps the menu shown.
        if (Build.VERSION.SDK_INT >= 28 && menu != null) {
            menu.setGroupDividerEnabled(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == AppResources.id.login_menu_action_home) {
            exitToWelcome();
        } else if (item.getItemId() == AppResources.id.login_menu_action_show_badge) {
            // Opens the system notification settings for this app, identified by its package name.
            Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            startActivity(intent);
        } else if (item.getItemId() == AppResources.id.login_menu_action_logout) {
            // Logout is handed to Helper's exit dialog.
            Helper.INSTANCE.showExitDialog(this);
        } else {
            // Unknown items fall back to the default handling; handled items return true to
            // consume the event.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
