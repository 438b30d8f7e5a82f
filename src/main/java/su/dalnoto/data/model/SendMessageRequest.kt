/*
 * Names the channel, user and message text, all as plain strings.
 */
package su.dalnoto.data.model

data class SendMessageRequest(
    val channel: String,
    val user: String,
    val message: String
)
