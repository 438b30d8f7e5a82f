/*
 * Wraps one token string, the only value this request type carries.
 */
package su.dalnoto.data.model

data class FcmTokenRequest(
    val token: String
)
