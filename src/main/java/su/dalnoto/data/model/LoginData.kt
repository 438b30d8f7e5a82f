/*
 * Groups the User with an access token string and integer expires_in.
 */
package su.dalnoto.data.model

data class LoginData(
    val user: User,
    val access_token: String,
    val expires_in: Int
)
