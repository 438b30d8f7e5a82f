/*
 * API result with a channel list, a success flag, and optional error and token fields.
 */
package su.dalnoto.data.model

data class ChannelResponse(
    val data: List<Channel>,
    val success: Boolean,
    val error: String?,
    val access_token: String?,
    val expires_in: Int?
)
