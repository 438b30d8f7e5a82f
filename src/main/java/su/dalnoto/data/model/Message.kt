/*
 * One message record; id, ip and created are all kept as strings.
 */
package su.dalnoto.data.model

data class Message(
    val id: String,
    val user: String,
    val message: String,
    val ip: String,
    val created: String
)
