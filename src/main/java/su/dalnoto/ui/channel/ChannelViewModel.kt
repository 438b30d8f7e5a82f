/*
 * Loads the channel list and sends a push token to the remote API, exposing each request's
 * progress as LiveData states. Each call sets Loading on the calling thread, then runs the request
 * in viewModelScope and posts Success or Error. Every successful list starts with a local welcome
 * channel.
 */
package su.dalnoto.ui.channel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import su.dalnoto.R
import su.dalnoto.data.model.Channel
import su.dalnoto.data.model.FcmTokenRequest
import su.dalnoto.data.remote.ApiService
import su.dalnoto.data.remote.RetrofitClient
import su.dalnoto.ui.login.FcmTokenState

class ChannelViewModel(application: Application) : AndroidViewModel(application) {

    private val apiService = RetrofitClient.INSTANCE.create(application)

    private val _fcmTokenState = MutableLiveData<FcmTokenState>()
    private val _channelState = MutableLiveData<ChannelState>()

    val fcmTokenState: LiveData<FcmTokenState> get() = _fcmTokenState
    val channelState: LiveData<ChannelState> get() = _channelState

    fun loadChannels() {
        // Set synchronously, so observers see Loading before the request starts; later results use
        // postValue.
        _channelState.value = ChannelState.Loading

        viewModelScope.launch {
            try {
                val response = apiService.getChannels()

                if (response.success) {
                    // The local channel always comes first, so two channels from the server yield
                    // three entries.
                    val channelsList = listOf(defaultChannel()) + response.data
                    _channelState.postValue(ChannelState.Success(channelsList))
                } else {
                    _channelState.postValue(ChannelState.Error("Failed to load channels."))
                }
            } catch (e: Exception) {
                // Any exception from the request becomes an Error, with a fixed text when its
                // message is null.
                _channelState.postValue(ChannelState.Error(e.message ?: "Unknown error."))
            }
        }
    }

    /**
     * Builds a fixed local channel whose name comes from a string resource, so it follows the
     * app's locale.
     */
    fun defaultChannel(): Channel {
        return Channel(
            id = "11aecd74-97f4-11f1-aa1c-f17269b44f6d",
            user_id = 2,
            name = getApplication<Application>().getString(R.string.welcome_button_start_channel),
            created = "August 14, 2026, 18:31 UTC",
            unread = 0,
            owner = "Guest",
            last_msg_created = ""
        )
    }

    fun sendFcmToken(token: String) {
        _fcmTokenState.value = FcmTokenState.Loading

        viewModelScope.launch {
            try {
                val response = apiService.sendFcmToken(FcmTokenRequest(token))

                if (response.success) {
                    _fcmTokenState.postValue(FcmTokenState.Success(response.success))
                } else {
                    // A missing error code becomes -1, the same code used for exceptions.
                    _fcmTokenState.postValue(
                        FcmTokenState.Error(response.error?.code ?: -1, "Failed to send fcm token.")
                    )
                }
            } catch (e: Exception) {
                _fcmTokenState.postValue(
                    FcmTokenState.Error(-1, e.message ?: "Unknown error.")
                )
            }
        }
    }

}
