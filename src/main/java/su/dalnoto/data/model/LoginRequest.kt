/*
 * Holds an email and password pair, both as non-null strings.
 */
package su.dalnoto.data.model

data class LoginRequest(
    val email: String,
    val password: String
)
