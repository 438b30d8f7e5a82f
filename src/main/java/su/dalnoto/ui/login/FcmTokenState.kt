/*
 * Idle and Loading are single objects; Success and Error compare by their fields.
 */
package su.dalnoto.ui.login

sealed class FcmTokenState {
    object Idle : FcmTokenState()
    object Loading : FcmTokenState()
    data class Success(val success: Boolean) : FcmTokenState()
    data class Error(val code: Int, val message: String) : FcmTokenState()
}
