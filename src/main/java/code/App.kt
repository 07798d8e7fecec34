/*
 * Builds the Retrofit API from the api_url resource, the SQLite database and two repositories over
 * both. All four are lazy, so the first request for a repository also builds the database and API
 * it uses.
 */
package code

import android.app.Application
import code.data.database.AppDatabase
import code.data.database.guest.GuestRepository
import code.data.database.userAnswer.UserAnswerRepository
import code.network.api.Api
import code.utils.Preferences
import com.ikcompindustry.R

/**
 * Creates, once, what the screens share.
 */
class App : Application() {

    val api by lazy { Api.create(getString(R.string.api_url)) }
    val database by lazy { AppDatabase(this) }
    val guestRepo by lazy { GuestRepository(database, api) }
    val userAnswerRepo by lazy { UserAnswerRepository(database, api) }

    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity, so Preferences is set up before screens
        // read it.
        Preferences.init(this)
    }
}
