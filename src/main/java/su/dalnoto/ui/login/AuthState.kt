/*
 * States of one sign-in attempt, ending in success or an error text.
 */
package su.dalnoto.ui.login

sealed class AuthState {
    object Idle : AuthState()
    object Loading : AuthState()
    object Success : AuthState()
    data class Error(val message: String) : AuthState()
}
