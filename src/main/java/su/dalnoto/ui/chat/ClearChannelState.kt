/*
 * Result states for clearing a channel; Error uses code -1 when no server code exists.
 */
package su.dalnoto.ui.chat

sealed class ClearChannelState {
	object Idle : ClearChannelState()
	object Loading : ClearChannelState()
	data class Success(val success: Boolean) : ClearChannelState()
	data class Error(val code: Int, val message: String) : ClearChannelState()
}
