/*
 * Holds the chat screen's state as LiveData: the message list, plus the results of sending,
 * clearing and marking a channel read. Each network action sets a loading state, runs its
 * ApiService call in viewModelScope, and posts Success or Error. An exception becomes an Error,
 * with code -1 where the state carries one. Live messages from PusherRepository are appended to
 * the current Success list, while loadMessages replaces the whole list. The connection opened by
 * connectPusher is closed in onCleared.
 */
package su.dalnoto.ui.chat

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import su.dalnoto.data.chat.PusherRepository
import su.dalnoto.data.model.Channel
import su.dalnoto.data.model.Message
import su.dalnoto.data.model.SendMessageRequest
import su.dalnoto.data.model.User
import su.dalnoto.data.remote.ApiService
import su.dalnoto.data.remote.RetrofitClient
import su.dalnoto.data.storage.UserStorage

class ChatViewModel(application: Application) : AndroidViewModel(application) {
	internal val apiService: ApiService = RetrofitClient.INSTANCE.create(application)
	private val repository = PusherRepository(application, viewModelScope)
	private val _clearState = MutableLiveData<ClearChannelState>()
	val clearState: LiveData<ClearChannelState> get() = _clearState
	private val _messageState = MutableLiveData<MessageState>(MessageState.Idle)
	val messageState: LiveData<MessageState> get() = _messageState
	/**
	 * Read once at construction, so a user saved to storage later is not seen by this instance.
	 */
	val user: User? = UserStorage.INSTANCE.getUser(application)
	internal val _sendMessageState = MutableLiveData<SendMessageState>(SendMessageState.Idle)
	val sendMessageState: LiveData<SendMessageState> = _sendMessageState
	private val _updateReadState = MutableLiveData<UpdateChannelReadState>()
	val updateReadState: LiveData<UpdateChannelReadState> get() = _updateReadState
	
	fun clearChannel(name: String) {
		// Set synchronously so observers see Loading before the call starts; the coroutine's
		// results go through postValue.
		_clearState.value = ClearChannelState.Loading
		viewModelScope.launch {
			try {
				val response = apiService.clearChannel(name)
				if (response.success) {
					_clearState.postValue(ClearChannelState.Success(response.success))
				} else {
					_clearState.postValue(
						ClearChannelState.Error(
							response.error?.code ?: -1,
							"Failed to clear channel."
						)
					)
				}
			} catch (e: Exception) {
				_clearState.postValue(ClearChannelState.Error(-1, e.message ?: "Unknown error."))
			}
		}
	}
	
	fun connectPusher(channel: Channel) {
		repository.connect(channel) { message: Message ->
			// The socket calls back on its own thread, so the list is read and set on the main thread.
			viewModelScope.launch {
				// Copies the current list rather than mutating it, so observers get a new list.
				// With Success holding 3 messages, the result has 4. In Idle, Loading or Error it
				// starts empty, so the result holds only the new message.
				val currentMessages = (_messageState.value as? MessageState.Success)?.messages?.toMutableList() ?: mutableListOf()
				currentMessages.add(message)
				_messageState.value = MessageState.Success(currentMessages)
			}
			
			// Runs on the socket thread for every incoming message. The read update is skipped
			// when there is no stored user, when the user id equals the fixed value, or when the
			// channel id matches the fixed string.
			user?.let { currentUser ->
				if (currentUser.id != 2
					&& channel.id != "11aecd74-97f4-11f1-aa1c-f17269b44f6d") {
					updateChannelRead(channel.name)
				}
			}
		}
	}
	
	fun loadMessages(channel: Channel) {
		// Any appended live messages are dropped here and again when the load result is posted.
		_messageState.value = MessageState.Loading
		viewModelScope.launch {
			try {
				val response = apiService.getMessages(channel.name)
				if (response.success) {
					_messageState.postValue(MessageState.Success(response.data))
				} else {
					_messageState.postValue(MessageState.Error("Failed to load messages."))
				}
			} catch (e: Exception) {
				_messageState.postValue(MessageState.Error(e.message ?: "Unknown error."))
			}
		}
	}
	
	override fun onCleared() {
		super.onCleared()
		// Closes the connection that connectPusher opened through the repository.
		repository.disconnect()
	}
	
	fun sendMessage(channel: String, user: String, message: String) {
		_sendMessageState.value = SendMessageState.Sending
		viewModelScope.launch {
			try {
				val request = SendMessageRequest(channel, user, message)
				val response = apiService.sendMessage(channel, request)
				if (response.success) {
					_sendMessageState.postValue(SendMessageState.Success)
				} else {
					_sendMessageState.postValue(SendMessageState.Error("Failed to send message."))
				}
			} catch (e: Exception) {
				_sendMessageState.postValue(SendMessageState.Error(e.message ?: "Unknown error."))
			}
		}
	}
	
	fun updateChannelRead(name: String) {
		// Uses postValue rather than value because connectPusher calls this from the socket
		// thread, and postValue accepts any thread.
		_updateReadState.postValue(UpdateChannelReadState.Loading)
		viewModelScope.launch {
			try {
				val response = apiService.updateChannelRead(name)
				if (response.success) {
					_updateReadState.postValue(UpdateChannelReadState.Success(response.success))
				} else {
					_updateReadState.postValue(
						UpdateChannelReadState.Error(
							response.error?.code ?: -1,
							"Failed to update channel read."
						)
					)
				}
			} catch (e: Exception) {
				_updateReadState.postValue(
					UpdateChannelReadState.Error(
						-1,
						e.message ?: "Unknown error."
					)
				)
			}
		}
	}
}
