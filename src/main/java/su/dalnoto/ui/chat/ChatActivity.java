package su.dalnoto.ui.chat;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import su.dalnoto.R;
import su.dalnoto.data.model.Channel;
import su.dalnoto.data.model.User;
import su.dalnoto.ui.channel.WelcomeActivity;
import su.dalnoto.utils.AuthHelper;
import su.dalnoto.utils.Helper;

/**
 * The class opens the chat of a channel.
 *
 */
public final class ChatActivity extends AppCompatActivity {

	private @Nullable String authToken;
	private @Nullable User authUser;

	private Channel channel;
	private SwipeRefreshLayout swipeRefresh;
	private ProgressBar progressBar;
	private RecyclerView recyclerView;
	private EditText editUser;
	private EditText editMessage;
	private Button buttonSend;
	private Button buttonPreview;

	private MessageAdapter adapter;
	private ChatViewModel viewModel;

	/**
	 * Override onCreate of AppCompatActivity.<br>
	 * Sets the view; initializes the Pusher; sets the user handler when clicking on the name in
	 * the nickname of the interlocutor; sets the dispatcher for the message output status,
	 * clearing the channel, updating the read status of the channel;
	 * waiting for refreshing the list of messages
	 *
	 * @param savedInstanceState Bundle containing the data it most recently supplied
	 *                           in {@link #onSaveInstanceState}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_chat);

		Intent intent = this.getIntent();
		try {
			@Nullable Parcelable parcelable = intent.getParcelableExtra("channel");
			Intrinsics.checkNotNull(parcelable);
			Channel channel = (Channel)parcelable;

			this.setTitle(channel.getName());
			// The title keeps the full name, while every later view-model call gets the renamed
			// one. For example, "The public channel \"Just Talk\"" becomes "pt", and other names
			// pass unchanged.
			channel.setName(channel.getName().replace("The public channel \"Just Talk\"", "pt"));
			this.channel = channel;
		} catch (Exception exception) {
			// A missing extra, or one that is not a Channel, ends the activity instead of opening
			// a chat without a channel.
			this.finish();
		}

		this.swipeRefresh = this.findViewById(R.id.chat_swipe_refresh);
		this.progressBar = this.findViewById(R.id.chat_progress_bar);

		this.recyclerView = this.findViewById(R.id.chat_recycler_view);
		this.editUser = this.findViewById(R.id.chat_edit_user);
		this.editMessage = this.findViewById(R.id.chat_edit_message);
		this.buttonSend = this.findViewById(R.id.chat_button_send);
		this.buttonPreview = this.findViewById(R.id.chat_button_preview);

		Helper.INSTANCE.loadImage(
			this,
			this.findViewById(R.id.chat_recycler_background_image),
			"https://chat-app.example/images/list-back.jpg"
		);

		this.adapter = new MessageAdapter(
			new ArrayList<>(),
			new UserMentionHandler()
		);
		this.recyclerView.setAdapter(this.adapter);
		this.recyclerView.setLayoutManager(
			new LinearLayoutManager(this)
		);

		this.viewModel = new ViewModelProvider(this).get(ChatViewModel.class);
		// connectPusher runs on every onCreate, including recreation, while the provider hands
		// back the same view model.
		this.viewModel.connectPusher(this.channel);

		// The observers are tied to this activity's lifecycle and get the latest state again each
		// time it starts.
		this.viewModel.getClearState().observe(this, new FunctionObserver<>(new ClearStateObserver()));
		this.viewModel.getMessageState().observe(this, new FunctionObserver<>(new MessageStateObserver()));
		this.viewModel.getSendMessageState().observe(this, new FunctionObserver<>(new SendStateObserver()));
		this.viewModel.getUpdateReadState().observe(this, new FunctionObserver<>(new ReadStateObserver()));

		this.swipeRefresh.setOnRefreshListener(this::loadChannelMessages);

		// The first load runs without a pull, so the list fills on open.
		this.loadChannelMessages();
		this.buttonSend.setOnClickListener(this::onSendMessageClick);
		this.buttonPreview.setOnClickListener(this::onPreviewClick);
	}

	/**
	 * Override onCreateOptionsMenu of Activity.<br>
	 *
	 * @param menu The options menu in which you place your items.
	 *
	 * @return You must return true for the menu to be displayed; if you return false
	 *         it will not be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.chat_menu, menu);
		// setGroupDividerEnabled exists only from API 28.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && menu != null) {
			menu.setGroupDividerEnabled(true);
		}
		return true;
	}

	/**
	 * Override onPrepareOptionsMenu of AppCompatActivity.<br>
	 *
	 * @param menu The group of Menu items that were shown in the previous call to onCreateOptionsMenu.
	 *
	 * @return You must return true for the menu to be displayed;
	 *         if you return false it will not be shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		@Nullable User authUser = this.authUser;
		if (authUser != null) {
			// This only ever turns the clear item on, and only when the authorized user owns the
			// channel. authUser is null until the first onResume.
			if (this.channel.getUser_id() == authUser.getId()) {
				MenuItem menuItem = menu == null ?
					null :
					menu.findItem(R.id.chat_menu_action_clear_channel);
				if (menuItem != null) {
					/* Show menu items: */
					menuItem.setVisible(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Override onOptionsItemSelected of AppCompatActivity.<br>
	 * Handles clicking on menu items.<br>
	 * Closes the chat, opening WelcomeActivity if this is the task root;<br>
	 * Opens in Android the configuration item for the current application to modify the
	 * framework notifications;<br>
	 * call a dialog to clear the channel;<br>
	 * shows the exit dialog.
	 *
	 * @param item The menu item that was selected
	 *
	 * @return boolean Return false to allow normal menu processing to proceed,
	 *                 true to consume it here.
	 */
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		boolean isSuccess = true;
		int itemId = item.getItemId();

		if (itemId == R.id.chat_menu_action_home) {
			boolean isTaskRoot = this.isTaskRoot();
			// When this is the task root, finishing alone would leave no screen, so
			// WelcomeActivity is started first.
			if (isTaskRoot) {
				Intent intent = new Intent(this, WelcomeActivity.class);
				this.startActivity(intent);
			}

			this.finish();
			// The transition must be set right after finish or startActivity to apply to this
			// switch.
			this.overridePendingTransition(
				R.anim.slide_left_enter,
				R.anim.slide_left_exit
			);

		} else if (itemId == R.id.chat_menu_action_show_badge) { /* Show Android settings app page: */
			Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			// EXTRA_APP_PACKAGE opens this app's own notification page instead of a general list.
			intent.putExtra(
				Settings.EXTRA_APP_PACKAGE,
				this.getPackageName()
			);
			this.startActivity(intent);

		} else if (itemId == R.id.chat_menu_action_clear_channel) {
			this.showClearChannelDialog();

		} else if (itemId == R.id.chat_menu_action_logout) {
			Helper.INSTANCE.showExitDialog(this);

		} else {
			isSuccess = super.onOptionsItemSelected(item);
		}
		return isSuccess;
	}

	/**
	 * Override onBackPressed of AppCompatActivity.<br>
	 * Moves the task to the back instead of closing the activity.
	 */
	@Override
	public void onBackPressed() {
		// Back only hides the task. The activity stays alive and keeps its observers and
		// connection.
		this.moveTaskToBack(true);
	}

	/**
	 * Override onResume of AppCompatActivity.<br>
	 * Marks the application as being in the foreground.<br>
	 * Checks for user authorization.
	 */
	@Override
	public void onResume() {
		super.onResume();

		WelcomeActivity.Companion.setForeground(true);

		// Auth is re-read on every resume, so a login or logout made elsewhere updates the token,
		// user and nickname field.
		this.getAuth();
	}

	/**
	 * Override onPause of AppCompatActivity.<br>
	 * Marks the application as no longer being in the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// It is paired with onResume, so the flag is true only while this screen is between resume
		// and pause.
		WelcomeActivity.Companion.setForeground(false);
	}

	/**
	 * Checks for user authorization in the onResume().<br>
	 * Unwraps the result, gets the token and the user object
	 * if the authorization is successful.<br>
	 * Calls the function that fills the fields in the user nickname if participation is allowed.
	 */
	private void getAuth() {
		Pair<String, User> result = AuthHelper.INSTANCE.checkAuth(this);
		@Nullable String authToken = result.getFirst();
		@Nullable User authUser = result.getSecond();

		this.authToken = authToken;
		this.authUser = authUser;

		this.setUserInfo();
	}

	/**
	 * Fills the nickname field with the name of the authorized user.<br>
	 * The field is not filled for user id 2 or the test user name.
	 */
	private void setUserInfo() {
		@Nullable User authUser = this.authUser;
		if (authUser != null) {
			// For id 2 or this name the field is left as is, so any earlier text stays.
			if (
				   authUser.getId() != 2
				   &&
				   !"Тест тест 1".equals(authUser.getName())
			) {
				this.editUser.setText(authUser.getName());
			}
		}
	}

	/**
	 * Shows a dialog asking to confirm clearing the channel.<br>
	 * Called when you click on the menu item for channel cleanup.
	 */
	private void showClearChannelDialog() {
		new AlertDialog.Builder(this)
			.setTitle(this.getString(R.string.menu_title_clear_channel))
			.setMessage(this.getString(R.string.menu_ask_clear_channel))
			.setPositiveButton(
				this.getString(R.string.menu_button_yes),
				new ChatDialogActionListener(this, 0)
			)
			.setNegativeButton(this.getString(R.string.menu_button_cancel), null)
			.show();
	}

	/**
	 * When you click the "clear channel" button -> "yes" from the dialog calls clearChannel
	 * of the ViewModel.
	 *
	 * @param dialog The dialog that received the click.
	 *
	 * @param which  Which button was clicked
	 */
	static void onClearChannelConfirmed(ChatActivity activity, DialogInterface dialog, int which) {
		// The channel is cleared by its renamed name, the same one used for loading and sending.
		activity.viewModel.clearChannel(activity.channel.getName());
	}

	/*
	================================================================================================
	
	Function callers onClick.
	
	================================================================================================
	*/

	/**
	 * Call loadMessagesForChannel to update
	 * when the SwipeRefreshLayout is pulled down.
	 *
	 * @see #loadMessagesForChannel(ChatActivity)
	 */
	private void loadChannelMessages() {
		// The pull-to-refresh listener and the first load both end up here.
		ChatActivity.loadMessagesForChannel(this);
	}

	private static void loadMessagesForChannel(ChatActivity activity) {
		activity.viewModel.loadMessages(activity.channel);
	}

	/**
	 * Call sendMessage when you tap the send input button.
	 *
	 * @see #sendMessage()
	 */
	private void onSendMessageClick(View view) {
		ChatActivity.onSendMessageClick(this, view);
	}

	static void onSendMessageClick(ChatActivity activity, View view) {
		activity.sendMessage();
	}

	/**
	 * Call showPreviewDialog when you tap on the preview button.
	 *
	 * @see #showPreviewDialog()
	 */
	private void onPreviewClick(View view) {
		ChatActivity.onPreviewClick(this, view);
	}

	static void onPreviewClick(ChatActivity activity, View view) {
		activity.showPreviewDialog();
	}

	/*
	================================================================================================
	
	Functions for sending messages.
	
	================================================================================================
	*/

	/**
	 * Sends a message to the channel.<br>
	 * If the nickname is shorter than 3 characters or the message is empty,
	 * calls showAlert() => underneath the recyclerView.<br>
	 * Called onClick on the "send" button.
	 *
	 * @see ChatViewModel#sendMessage(String, String, String)
	 */
	private void sendMessage() {
		String user = StringsKt.trim((CharSequence)this.editUser.getText().toString()).toString();
		String message = StringsKt.trim((CharSequence)this.editMessage.getText().toString()).toString();
		// Both fields are trimmed before checking. A nickname of "  ab " becomes "ab", and its
		// length 2 is rejected. A message of only spaces becomes empty and is rejected.
		if (user.length() < 3) {
			Helper.INSTANCE.showAlert(
				this,
				this.recyclerView,
				this.getString(R.string.alrert_chat_length_user),
				R.color.snackbar_error
			);
			return;
		}
		if (message.length() == 0) {
			Helper.INSTANCE.showAlert(
				this,
				this.recyclerView,
				this.getString(R.string.alrert_chat_length_message),
				R.color.snackbar_error
			);
			return;
		}

		this.viewModel.sendMessage(
			this.channel.getName(),
			user,
			message
		);
	}

	/**
	 * Shows a dialog window with a preview of the message at the press click.<br>
	 * The dialog is not called if the nickname or the message is empty.
	 */
	private void showPreviewDialog() {
		String user = StringsKt.trim((CharSequence)this.editUser.getText().toString()).toString();
		String message = StringsKt.trim((CharSequence)this.editMessage.getText().toString()).toString();
		// Preview needs only non-empty fields, so a two-character nickname previews but is still
		// refused by sendMessage.
		if (0 == user.length() || 0 == message.length()) {
			return;
		}

		// Both fields go through fromHtml as typed, so markup in them is rendered. The nickname
		// shows bold above the message.
		new AlertDialog.Builder(this)
			.setTitle(this.getString(R.string.chat_title_preview))
			.setMessage(
				HtmlCompat.fromHtml(
					"<b>" + user + "</b>" +
						"<br>" +
						message,
					HtmlCompat.FROM_HTML_MODE_LEGACY
				)
			)
			.setPositiveButton(this.getString(R.string.menu_button_ok), new ChatDialogClickListener())
			.show();
	}

	static void dismissPreviewDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/*
	================================================================================================

	Observers for LiveData.

	================================================================================================
	*/

	private final class MessageStateObserver implements Function1<MessageState, Unit> {
		@Override
		public Unit invoke(MessageState state) {
			if (state instanceof MessageState.Idle) {
				ChatActivity.this.progressBar.setVisibility(View.GONE);

			} else if (state instanceof MessageState.Loading) {
				// Loading uses the swipe indicator, not the progress bar, for both pull-to-refresh
				// and the first load.
				ChatActivity.this.swipeRefresh.setRefreshing(true);

			} else if (state instanceof MessageState.Success) {
				ChatActivity.this.swipeRefresh.setRefreshing(false);
				ChatActivity.this.adapter.setMessages(
					((MessageState.Success)state).getMessages()
				);
				// The list is shown from the newest message, the last position.
				ChatActivity.this.recyclerView.scrollToPosition(
					ChatActivity.this.adapter.getItemCount() - 1
				);

			} else if (state instanceof MessageState.Error) {
				ChatActivity.this.swipeRefresh.setRefreshing(false);
				Helper.INSTANCE.showAlert(
					ChatActivity.this,
					ChatActivity.this.recyclerView,
					((MessageState.Error)state).getMessage(),
					R.color.snackbar_error
				);
			}

			return Unit.INSTANCE;
		}
	}

	private final class SendStateObserver implements Function1<SendMessageState, Unit> {
		@Override
		public Unit invoke(SendMessageState state) {
			if (state instanceof SendMessageState.Idle) {

			} else if (state instanceof SendMessageState.Sending) {
				ChatActivity.this.progressBar.setVisibility(View.VISIBLE);

			} else if (state instanceof SendMessageState.Success) {
				ChatActivity.this.progressBar.setVisibility(View.GONE);
				// Only the message is cleared, and the nickname is kept for the next send.
				ChatActivity.this.editMessage.getText().clear();
				Helper.INSTANCE.showAlert(
					ChatActivity.this,
					ChatActivity.this.recyclerView,
					ChatActivity.this.getString(R.string.alrert_chat_message_send),
					R.color.snackbar_success
				);

			} else if (state instanceof SendMessageState.Error) {
				ChatActivity.this.progressBar.setVisibility(View.GONE);
				Helper.INSTANCE.showAlert(
					ChatActivity.this,
					ChatActivity.this.recyclerView,
					((SendMessageState.Error)state).getMessage(),
					R.color.snackbar_error
				);
			}

			return Unit.INSTANCE;
		}
	}

	private final class ClearStateObserver implements Function1<ClearChannelState, Unit> {
		@Override
		public Unit invoke(ClearChannelState state) {
			if (state instanceof ClearChannelState.Idle) {
				ChatActivity.this.progressBar.setVisibility(View.GONE);

			} else if (state instanceof ClearChannelState.Loading) {
				ChatActivity.this.progressBar.setVisibility(View.VISIBLE);

			} else if (state instanceof ClearChannelState.Success) {
				ChatActivity.this.progressBar.setVisibility(View.GONE);
				// The list is reloaded so it shows the emptied channel.
				ChatActivity.this.viewModel.loadMessages(ChatActivity.this.channel);
				Helper.INSTANCE.showAlert(
					ChatActivity.this,
					ChatActivity.this.recyclerView,
					ChatActivity.this.getString(R.string.alrert_chat_channel_clear),
					R.color.snackbar_success
				);

			} else if (state instanceof ClearChannelState.Error) {
				ChatActivity.this.progressBar.setVisibility(View.GONE);
				Helper.INSTANCE.showAlert(
					ChatActivity.this,
					ChatActivity.this.recyclerView,
					((ClearChannelState.Error)state).getMessage(),
					R.color.snackbar_error
				);
			}

			return Unit.INSTANCE;
		}
	}

	private final class ReadStateObserver implements Function1<UpdateChannelReadState, Unit> {
		@Override
		public Unit invoke(UpdateChannelReadState state) {
			if (state instanceof UpdateChannelReadState.Idle) {
				// The progress bar is shared with the send and clear observers, so any Idle,
				// Success or Error here also hides a bar they showed. Loading leaves the bar as it
				// is.
				ChatActivity.this.progressBar.setVisibility(View.GONE);

			} else if (state instanceof UpdateChannelReadState.Loading) {

			} else if (state instanceof UpdateChannelReadState.Success) {
				ChatActivity.this.progressBar.setVisibility(View.GONE);

			} else if (state instanceof UpdateChannelReadState.Error) {
				ChatActivity.this.progressBar.setVisibility(View.GONE);
				Helper.INSTANCE.showAlert(
					ChatActivity.this,
					ChatActivity.this.recyclerView,
					((UpdateChannelReadState.Error)state).getMessage(),
					R.color.snackbar_error
				);
			}

			return Unit.INSTANCE;
		}
	}
	
	/*
	================================================================================================

	Mention clicked.

	================================================================================================
	*/

	private final class UserMentionHandler implements Function1<String, Unit> {

		@Override
		public Unit invoke(String clickedUser) {
			// Обработчик клика на упоминание: добавляем ник
			String text = ChatActivity.this.editMessage.getText().toString();
			// The nickname is appended with a space on both sides. For example, "hi" with "bob"
			// becomes "hi @bob ", and an empty field becomes " @bob ".
			ChatActivity.this.editMessage.setText(
				text + " @" + clickedUser + " "
			);
			// setText resets the cursor, so it is moved back to the end to keep typing after the
			// mention.
			ChatActivity.this.editMessage.setSelection(ChatActivity.this.editMessage.getText().length());
			return Unit.INSTANCE;
		}
	}
}
