/*
 * A message list with success flag, nullable error text, access_token and expires_in.
 */
package su.dalnoto.data.model

data class MessageResponse(
    val data: List<Message>,
    val success: Boolean,
    val error: String?,
    val access_token: String?,
    val expires_in: Int?
)
