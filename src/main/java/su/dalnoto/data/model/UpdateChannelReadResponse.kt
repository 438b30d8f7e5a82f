/*
 * Success flag with nullable ApiError, access_token and expires_in, but no data payload.
 */
package su.dalnoto.data.model

data class UpdateChannelReadResponse(
    val success: Boolean,
    val error: ApiError?,
    val access_token: String?,
    val expires_in: Int?
)
