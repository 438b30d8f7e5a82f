/*
 * Builds the start screen: the signed-in user's name with login and logout buttons, a
 * swipe-refreshable list of channels from ChannelViewModel, and a start button that opens a chat
 * for the chosen channel. onCreate binds the views, registers the notification channel, asks for
 * notification permission, reads the auth state, wires the adapter, observes the ViewModel's FCM
 * token and channel states, loads the channels and requests the FCM token, whose result is passed
 * on to the ViewModel. WelcomeCallbacks and WelcomeClickListener call back into the static methods
 * here. The selected channel and the foreground flag are static and reached through Companion;
 * onResume and onPause toggle the flag, and onResume also re-reads auth and reloads the list.
 */
package su.dalnoto.ui.channel;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.android.gms.tasks.Task;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import su.dalnoto.EchoApplication;

import su.dalnoto.R;
import su.dalnoto.data.model.Channel;
import su.dalnoto.data.model.User;
import su.dalnoto.data.storage.UserStorage;
import su.dalnoto.ui.chat.ChatActivity;
import su.dalnoto.ui.login.FcmTokenState;
import su.dalnoto.ui.login.LoginActivity;
import su.dalnoto.utils.AuthHelper;
import su.dalnoto.utils.Helper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import androidx.lifecycle.ViewModelProvider;

/**
 * Главная страница, выбор канала
 */
public final class WelcomeActivity extends AppCompatActivity {
    /**
     * Sole holder of the static state: its accessors read and write the class's static fields, so
     * every instance of the activity sees the same values.
     */
    public static final Companion Companion = new Companion();

    private TextView textUserName;
    private Button buttonLogin;
    private Button buttonLogout;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ChannelAdapter adapter;
    private ChannelViewModel viewModel;

    /**
     * Static, so it outlives single activity instances; it is true only between onResume and the
     * next onPause.
     */
    private static boolean isForeground = false;
    /**
     * Set when a list item is tapped and read by openChat. It starts as null, and while it is null
     * the start button does nothing.
     */
    private static Channel selectedChannel;
    /**
     * Both are filled by getAuth on create and on every resume; a null authUser leaves the header
     * untouched.
     */
    private String authToken;
    private User authUser;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        //элементы
        View progressBarView = findViewById(R.id.welcome_progress_bar);
        // Throws at once if the layout lacks this view, instead of failing later on a null field.
        Intrinsics.checkNotNullExpressionValue(progressBarView, "findViewById(...)");
        this.progressBar = (ProgressBar) progressBarView;

        View userNameView = findViewById(R.id.welcome_text_user_name);
        Intrinsics.checkNotNullExpressionValue(userNameView, "findViewById(...)");
        this.textUserName = (TextView) userNameView;

        View loginView = findViewById(R.id.welcome_button_login);
        Intrinsics.checkNotNullExpressionValue(loginView, "findViewById(...)");
        this.buttonLogin = (Button) loginView;

        View logoutView = findViewById(R.id.welcome_button_logout);
        Intrinsics.checkNotNullExpressionValue(logoutView, "findViewById(...)");
        this.buttonLogout = (Button) logoutView;

        View swipeRefreshView = findViewById(R.id.welcome_swipe_refresh);
        Intrinsics.checkNotNullExpressionValue(swipeRefreshView, "findViewById(...)");
        this.swipeRefresh = (SwipeRefreshLayout) swipeRefreshView;

        View recyclerListView = findViewById(R.id.welcome_recycler_view);
        Intrinsics.checkNotNullExpressionValue(recyclerListView, "findViewById(...)");
        this.recyclerView = (RecyclerView) recyclerListView;

        // These three stay in locals and are cast without a check; they are used only here and by
        // the listeners built in this method.
        TextView textVersion = (TextView) findViewById(R.id.welcome_text_version);
        TextView textDescription = (TextView) findViewById(R.id.welcome_text_description);
        Button buttonStart = (Button) findViewById(R.id.welcome_button_start_channel);

        //канал для уведомлений FCM
        createNotificationChannel();

        // Запрос разрешений на уведомления для Android 13+
        requestNotificationPermission();

        //информация о текущем пользователе
        getAuth();

        //рамка рецайкл вью
        View backgroundImageView = findViewById(R.id.welcome_recycler_background_image);
        Intrinsics.checkNotNullExpressionValue(backgroundImageView, "findViewById(...)");
        Helper.INSTANCE.loadImage(this, (ImageView) backgroundImageView, "https://app.example/images/list-back.jpg");

        //адаптер рецайкл вью
        ArrayList arrayList = new ArrayList();
        // The adapter starts empty and is filled by ChannelStateObserver on Success. A tap on an
        // item goes to ChannelSelectHandler, which stores the channel and clicks buttonStart.
        ChannelAdapter channelAdapter = new ChannelAdapter(arrayList, new ChannelSelectHandler(buttonStart));
        this.adapter = channelAdapter;

        //установка адаптера в рецайкл вью
        RecyclerView recyclerView = this.recyclerView;
        // throwUninitializedPropertyAccessException always throws, so the throw null after it is
        // never reached; the same guard wraps every field read in this class.
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
        recyclerView.setAdapter(channelAdapter);

        //менеджер компоновки
        RecyclerView layoutTarget = this.recyclerView;
        if (layoutTarget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
        layoutTarget.setLayoutManager(new LinearLayoutManager(this));

        //установка ViewModel
        ChannelViewModel channelViewModel = (ChannelViewModel) new ViewModelProvider(this).get(ChannelViewModel.class);
        // ViewModelProvider scoped to this activity returns the same ViewModel across
        // configuration changes. Both observers below are tied to this activity's lifecycle, so
        // they get values only while it is started and are dropped when it is destroyed.
        this.viewModel = channelViewModel;

        //FCM
        channelViewModel.getFcmTokenState().observe(this, new FunctionObserver(new FcmTokenObserver()));

        //список каналов
        ChannelViewModel stateViewModel = this.viewModel;
        if (stateViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        stateViewModel.getChannelState().observe(this, new FunctionObserver(new ChannelStateObserver()));

        //списка нажатие - обновление
        SwipeRefreshLayout swipeRefreshLayout = this.swipeRefresh;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
            throw null;
        }
        // A pull gesture reloads the list through WelcomeCallbacks.onRefresh.
        swipeRefreshLayout.setOnRefreshListener(new WelcomeCallbacks(this));

        //загрузка списка каналов
        ChannelViewModel loadingViewModel = this.viewModel;
        if (loadingViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        // This is the first load; onResume requests another one each time the activity comes to
        // the front.
        loadingViewModel.loadChannels();

        //версия
        textVersion.setText(getString(R.string.welcome_text_version, "1.0"));

        //описание
        String text = getString(R.string.welcome_text_description);
        Spanned fromHtml;
        // The overload that takes flags exists from API 24, where flag 0 is the legacy mode; older
        // releases use the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            fromHtml = Html.fromHtml(text, 0);
        } else {
            fromHtml = Html.fromHtml(text);
        }
        Intrinsics.checkNotNullExpressionValue(fromHtml, "fromHtml(...)");
        textDescription.setText(fromHtml);
        // Makes links in the description respond to taps.
        textDescription.setMovementMethod(LinkMovementMethod.getInstance());

        // кнопка ВОЙТИ
        Button buttonLogin = this.buttonLogin;
        if (buttonLogin == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonLogin");
            throw null;
        }
        // Each listener carries an action code that WelcomeClickListener maps to openLogin,
        // onExitClick or openChat.
        buttonLogin.setOnClickListener(new WelcomeClickListener(this, 0));

        // кнопка ВЫЙТИ
        Button buttonLogout = this.buttonLogout;
        if (buttonLogout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonLogout");
            throw null;
        }
        buttonLogout.setOnClickListener(new WelcomeClickListener(this, 1));

        // кнопка НАЧАТЬ ЧАТ
        buttonStart.setOnClickListener(new WelcomeClickListener(this, 2));

        //FCM
        WelcomeCallbacks welcomeCallbacks = new WelcomeCallbacks(this);
        // The token arrives asynchronously; WelcomeCallbacks.onComplete hands the finished task to
        // onFcmTokenResult on the main thread.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(welcomeCallbacks);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that code outside this activity can tell the screen is no longer visible.
        Companion.setForeground(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        Companion.setForeground(true);
        // Auth is read again here, so returning from the login screen shows the new user.
        getAuth();
        ChannelViewModel channelViewModel = this.viewModel;
        if (channelViewModel != null) {
            channelViewModel.loadChannels();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }


    /**
     * NotificationChannel exists only from API 26; on older releases nothing is registered.
     */
    private final void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = EchoApplication.notificationChannel(this);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    private final void requestNotificationPermission() {
        // The runtime permission for posting notifications appeared in API 33. A result of 0 means
        // it is granted, so the request goes out only when the permission is not yet held; 1001 is
        // the request code handed back to the result callback.
        if (Build.VERSION.SDK_INT >= 33 &&
                ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1001);
        }
    }

    /**
     * Stores the token and user returned as a pair by AuthHelper.checkAuth, then refreshes the
     * header from them.
     */
    private final void getAuth() {
        Pair<String, User> auth = AuthHelper.INSTANCE.checkAuth(this);
        String str = auth.getFirst();
        User user = auth.getSecond();
        this.authToken = str;
        this.authUser = user;
        setUserInfo();
    }

    private final void setUserInfo() {
        // With no user, the name text and both buttons are left as they were.
        if (this.authUser != null) {
            TextView textView = this.textUserName;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textUserName");
                throw null;
            }
            textView.setText(authUser.getName());

            View buttonLogin = this.buttonLogin;
            if (buttonLogin == null) {
                Intrinsics.throwUninitializedPropertyAccessException("buttonLogin");
                throw null;
            }
            // A signed-in user sees only the logout button.
            buttonLogin.setVisibility(View.GONE);

            View buttonLogout = this.buttonLogout;
            if (buttonLogout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("buttonLogout");
                throw null;
            }
            buttonLogout.setVisibility(View.VISIBLE);
        }
    }

    //обновление списка жестом
    public static void reloadChannels(WelcomeActivity activity) {
        // Called from WelcomeCallbacks.onRefresh; ChannelStateObserver stops the refresh spinner
        // when the load ends in Success or Error.
        ChannelViewModel channelViewModel = activity.viewModel;
        if (channelViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        channelViewModel.loadChannels();
    }

    public static void openLogin(WelcomeActivity activity, View view) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        // The slide animation applies to the activity just started, so this call must come right
        // after startActivity.
        activity.overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
    }

    public static void onExitClick(WelcomeActivity activity, View view) {
        Helper.INSTANCE.showExitDialog(activity);
    }

    //переход в чат выбранного канала
    public static void openChat(WelcomeActivity activity, View view) {
        // Reads the static selection, so a channel chosen in any instance is used; with nothing
        // selected the click is ignored.
        Channel channel = selectedChannel;
        if (channel != null) {
            Intent intent = new Intent(activity, ChatActivity.class);
            // The channel travels in the extra under the key "channel", which the chat screen must
            // read with the same key.
            intent.putExtra("channel", channel);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
        }
    }

    //результат получения токена FCM
    public static void onFcmTokenResult(WelcomeActivity activity, Task<String> task) {
        // On failure only a warning is logged, and no token reaches the ViewModel.
        if (!task.isSuccessful()) {
            Log.w("FCM_ERROR", "Fetching FCM registration token failed", task.getException());
            return;
        }
        String token = task.getResult();
        UserStorage.INSTANCE.getUser(activity);
        Log.d("FCM", "Initial FCM Token received");
        ChannelViewModel channelViewModel = activity.viewModel;
        if (channelViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        // The token goes to the ViewModel; nothing else in this method uses it.
        channelViewModel.sendFcmToken(token);
    }


    /**
     * Item-click callback for ChannelAdapter. It is bound to the start button built in onCreate,
     * so a tap on a channel acts like pressing that button.
     */
    private final class ChannelSelectHandler extends Lambda implements Function1 {
        final Button startButton;

        ChannelSelectHandler(Button button) {
            super(1);
            this.startButton = button;
        }

        /**
         * Generic Function1 entry point: casts the argument to Channel, runs the typed overload
         * and returns Unit.
         */
        @Override
        public final Object invoke(Object obj) {
            invoke((Channel) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(Channel channel) {
            Intrinsics.checkNotNullParameter(channel, "clickedUser");
            Companion.setSelectedChannel(channel);
            // performClick runs WelcomeClickListener with code 2, so openChat reads the channel
            // stored on the line above. With the two lines swapped, it would open the previous
            // selection or nothing at all.
            startButton.performClick();
        }
    }

    /**
     * Reacts to FCM token states from the ViewModel; Idle and Loading change nothing on screen.
     */
    private final class FcmTokenObserver extends Lambda implements Function1 {

        FcmTokenObserver() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((FcmTokenState) obj);
            return Unit.INSTANCE;
        }


        public void invoke(FcmTokenState fcmTokenState) {
            if (!(fcmTokenState instanceof FcmTokenState.Idle) &&
                    !(fcmTokenState instanceof FcmTokenState.Loading)) {
                // Success and Error both hide the progress bar; Error also logs its message.
                if (fcmTokenState instanceof FcmTokenState.Success) {
                    View view = WelcomeActivity.this.progressBar;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                        throw null;
                    }
                    view.setVisibility(View.GONE);
                } else if (fcmTokenState instanceof FcmTokenState.Error) {
                    View view = WelcomeActivity.this.progressBar;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                        throw null;
                    }
                    view.setVisibility(View.GONE);
                    Log.d("FCM_ERROR", ((FcmTokenState.Error) fcmTokenState).getMessage());
                }
            }
        }
    }

    /**
     * Maps channel list states to the screen: Idle hides the progress bar, Loading starts the
     * swipe spinner, and Success and Error stop it.
     */
    private final class ChannelStateObserver extends Lambda implements Function1 {

        ChannelStateObserver() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((ChannelState) obj);
            return Unit.INSTANCE;
        }


        public void invoke(ChannelState channelState) {
            if (channelState instanceof ChannelState.Idle) {
                View view = WelcomeActivity.this.progressBar;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                    throw null;
                }
                view.setVisibility(View.GONE);
            } else if (channelState instanceof ChannelState.Loading) {
                // The spinner also shows for loads started by onCreate and onResume, not only for
                // a pull gesture.
                SwipeRefreshLayout swipeRefreshLayout = WelcomeActivity.this.swipeRefresh;
                if (swipeRefreshLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
                    throw null;
                }
                swipeRefreshLayout.setRefreshing(true);
            } else if (channelState instanceof ChannelState.Success) {
                SwipeRefreshLayout swipeRefreshLayout = WelcomeActivity.this.swipeRefresh;
                if (swipeRefreshLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
                    throw null;
                }
                swipeRefreshLayout.setRefreshing(false);

                ChannelAdapter channelAdapter = WelcomeActivity.this.adapter;
                if (channelAdapter != null) {
                    // Replaces the adapter's channels with the list carried by the Success state.
                    channelAdapter.setChannels(((ChannelState.Success) channelState).getChannels());
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
            } else if (channelState instanceof ChannelState.Error) {
                // The list keeps its previous rows, and the error text is shown through Helper as
                // an alert anchored on the list in the error colour.
                ChannelState.Error errorState = (ChannelState.Error) channelState;

                SwipeRefreshLayout swipeRefreshLayout = WelcomeActivity.this.swipeRefresh;
                if (swipeRefreshLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
                    throw null;
                }
                swipeRefreshLayout.setRefreshing(false);

                Helper helper = Helper.INSTANCE;
                WelcomeActivity welcomeActivity = WelcomeActivity.this;
                RecyclerView recyclerView = welcomeActivity.recyclerView;
                if (recyclerView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                    throw null;
                }
                helper.showAlert(welcomeActivity, recyclerView, errorState.getMessage(), R.color.snackbar_error);
            }
        }
    }


    /**
     * Static form of Companion.isForeground(), as PusherRepository calls it.
     */
    public static boolean isForeground() {
        return Companion.isForeground();
    }

    /**
     * The constructor is private, so the static Companion field is its only instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public final Channel getSelectedChannel() {
            return selectedChannel;
        }

        public final boolean isForeground() {
            return isForeground;
        }

        public final void setForeground(boolean foreground) {
            isForeground = foreground;
        }

        public final void setSelectedChannel(Channel channel) {
            selectedChannel = channel;
        }
    }
}
