/*
 * Holds a date string together with its timezone and timezone type.
 */
package su.dalnoto.data.model

data class Created(
    val date: String,
    val timezone_type: Int,
    val timezone: String
)
