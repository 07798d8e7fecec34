/*
 * A user as the friends and guests endpoints return it.
 */
package code.data.database.user

data class User(val id: Long, val name: String)
