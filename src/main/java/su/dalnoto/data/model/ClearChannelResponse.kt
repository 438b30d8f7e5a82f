/*
 * API result for clearing a channel, with a success flag, a structured error and optional token
 * fields.
 */
package su.dalnoto.data.model

data class ClearChannelResponse(
    val success: Boolean,
    val error: ApiError?,
    val access_token: String?,
    val expires_in: Int?
)
