/*
 * Holds the auth signature sent when subscribing to a private channel.
 */
package su.dalnoto.data.model

data class AuthResponse(
    val auth: String
)
