/*
 * Error code and message, used as the error field of ClearChannelResponse.
 */
package su.dalnoto.data.model

data class ApiError(
    val code: Int,
    val message: String
)
