/*
 * Models the channel list screen as idle, loading, a loaded list, or an error message.
 */
package su.dalnoto.ui.channel

import su.dalnoto.data.model.Channel

sealed class ChannelState {
    object Idle : ChannelState()

    object Loading : ChannelState()

    data class Success(
        val channels: List<Channel>
    ) : ChannelState()

    data class Error(
        val message: String
    ) : ChannelState()

}
