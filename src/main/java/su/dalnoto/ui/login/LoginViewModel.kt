/*
 * Runs a sign-in request on the view model's coroutine scope and reports its progress through
 * authState. That state starts Idle, becomes Loading on each call and ends in Success or Error. On
 * success the token and the user are stored before Success is posted, so an observer that reacts
 * to Success can already read them from storage.
 */
package su.dalnoto.ui.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import su.dalnoto.data.model.LoginRequest
import su.dalnoto.data.remote.RetrofitClient
import su.dalnoto.data.storage.TokenManager
import su.dalnoto.data.storage.UserStorage

/**
 * Signs in through the API and keeps the token and user for the other screens.
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built once, when the view model is created, and reused for every login call.
     */
    private val apiService = RetrofitClient.INSTANCE.create(application)

    private val _authState = MutableLiveData<AuthState>(AuthState.Idle)

    val authState: LiveData<AuthState> get() = _authState

    fun login(email: String, password: String) {
        // This is set directly rather than posted, so observers see Loading before the request
        // starts. It also means login must be called on the main thread.
        _authState.value = AuthState.Loading

        viewModelScope.launch {
            try {
                val response = apiService.login(LoginRequest(email, password))

                if (response.success) {
                    TokenManager.INSTANCE.saveToken(getApplication(), response.data.access_token)
                    UserStorage.INSTANCE.saveUser(getApplication(), response.data.user)
                    _authState.postValue(AuthState.Success)
                } else {
                    // A response that parses but reports failure gets a fixed text; the server's
                    // own message is not used.
                    _authState.postValue(AuthState.Error("Failed to log in."))
                }
            } catch (e: Exception) {
                // Any exception ends here, including network failures and the HTTP errors that
                // Retrofit throws for non-2xx responses. The exception's message is shown, with a
                // fallback when it has none.
                _authState.postValue(AuthState.Error(e.message ?: "Unknown error."))
            }
        }
    }
}
