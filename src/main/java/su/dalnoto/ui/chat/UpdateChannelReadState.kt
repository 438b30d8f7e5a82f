/*
 * A when over these four states needs no else branch, since the sealed class allows no others.
 */
package su.dalnoto.ui.chat

sealed class UpdateChannelReadState {
	object Idle : UpdateChannelReadState()
	object Loading : UpdateChannelReadState()
	data class Success(val success: Boolean) : UpdateChannelReadState()
	data class Error(val code: Int, val message: String) : UpdateChannelReadState()
}
