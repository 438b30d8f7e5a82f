/*
 * States of loading a channel's messages, holding the list or an error text.
 */
package su.dalnoto.ui.chat

import su.dalnoto.data.model.Message

sealed class MessageState {
	object Idle : MessageState()
	object Loading : MessageState()
	data class Success(val messages: List<Message>) : MessageState()
	data class Error(val message: String) : MessageState()
}
