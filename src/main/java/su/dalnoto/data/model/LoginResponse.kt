/*
 * Pairs a success flag with a LoginData payload typed as non-nullable.
 */
package su.dalnoto.data.model

data class LoginResponse(
    val success: Boolean,
    val data: LoginData
)
