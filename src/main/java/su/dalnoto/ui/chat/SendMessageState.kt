/*
 * States of sending one message, ending in success or an error text.
 */
package su.dalnoto.ui.chat

sealed class SendMessageState {
	object Idle : SendMessageState()
	object Sending : SendMessageState()
	object Success : SendMessageState()
	data class Error(val message: String) : SendMessageState()
}
