/*
 * Reports a success flag plus a nullable ApiError for token calls.
 */
package su.dalnoto.data.model

data class FcmTokenResponse(
    val success: Boolean,
    val error: ApiError?
)
