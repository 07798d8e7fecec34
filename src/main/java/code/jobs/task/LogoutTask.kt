package code.jobs.task

import code.data.database.AppDatabase
import code.utils.Preferences

/**
 * Removes the user's data on logout.
 */
class LogoutTask(private val database: AppDatabase) {

    fun execute() {
        Preferences.clear()
        database.clear()
    }
}
