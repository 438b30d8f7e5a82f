/*
 * Same fields as MessageResponse but carries a single Message, not a list.
 */
package su.dalnoto.data.model

data class SendMessageResponse(
    val data: Message,
    val success: Boolean,
    val error: String?,
    val access_token: String?,
    val expires_in: Int?
)
