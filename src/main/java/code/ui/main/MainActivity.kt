/*
 * Builds MainPresenter from App's shared API, repositories and a LogoutTask over the database,
 * gives it this activity as its view and starts it. The show methods fill the friends list and the
 * two count texts and make the error text or main content visible. The logout button opens
 * LogoutDialog, whose OK calls the presenter's logout. onDestroy removes the presenter's observers
 * before the presenter's own teardown.
 */
package code.ui.main

import android.arch.lifecycle.ViewModelProvider
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import code.App
import code.data.database.user.User
import code.jobs.task.LogoutTask
import code.ui.dialogs.LogoutDialog
import code.utils.Preferences
import com.ikcompindustry.R

/**
 * The main screen: friends, guest and answer counts, logout.
 */
class MainActivity : AppCompatActivity(), MainContract.View {

    private lateinit var presenter: MainPresenter
    /**
     * A new callback object comes with each activity instance. After rotation, onCreate hands it
     * to the dialog that the fragment manager restored, because the old object still refers to the
     * destroyed activity.
     */
    private val logoutCallback = object : LogoutDialog.Callback() {
        override fun onOk() = presenter.logout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val app = application as App
        presenter = MainPresenter(app.api, app.guestRepo, LogoutTask(app.database), app.userAnswerRepo)
        presenter.viewModelFactory = ViewModelProvider.AndroidViewModelFactory(app)
        presenter.view = this
        presenter.onCreate()
        presenter.observeCounts()

        (supportFragmentManager.findFragmentByTag(LogoutDialog.TAG) as? LogoutDialog)?.callback = logoutCallback
        findViewById<View>(R.id.btnLogout).setOnClickListener {
            // The second argument is true when no Facebook login is stored; the dialog tests pass
            // true for the Google variant.
            LogoutDialog.show(supportFragmentManager.beginTransaction(), Preferences.getFbLoginData() == null, logoutCallback)
        }
    }

    override fun onDestroy() {
        presenter.removeObservers()
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun getActivity() = this

    override fun showFriends(users: List<User>) {
        findViewById<ListView>(R.id.lvFriends).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, users.map { it.name })
    }

    override fun showGuestsCount(count: Int) {
        findViewById<TextView>(R.id.tvGuestsCount).text = getString(R.string.text_guests_count, count)
    }

    override fun showAnswersCount(count: Int) {
        findViewById<TextView>(R.id.tvAnswersCount).text = getString(R.string.text_answers_count, count)
    }

    override fun showGlobalError() {
        findViewById<View>(R.id.tvGlobalError).visibility = View.VISIBLE
    }

    override fun showMain() {
        findViewById<View>(R.id.mainContent).visibility = View.VISIBLE
    }
}
