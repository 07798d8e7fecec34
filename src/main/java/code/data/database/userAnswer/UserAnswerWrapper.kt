/*
 * One answer, from the answers endpoint or a stored row.
 */
package code.data.database.userAnswer

data class UserAnswerWrapper(val id: Long, val text: String)
