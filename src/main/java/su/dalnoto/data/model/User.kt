/*
 * User record with an integer id, unlike the string user field in Message.
 */
package su.dalnoto.data.model

data class User(
    val id: Int,
    val name: String,
    val created: Created
)
