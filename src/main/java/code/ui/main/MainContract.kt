/*
 * Pairs the main screen's display calls with the presenter calls that MainActivity makes:
 * onCreate, then observeCounts, and removeObservers on destroy.
 */
package code.ui.main

import android.app.Activity
import code.data.database.user.User

interface MainContract {

    interface View {
        fun getActivity(): Activity
        fun showFriends(users: List<User>)
        fun showGuestsCount(count: Int)
        fun showAnswersCount(count: Int)
        fun showGlobalError()
        fun showMain()
    }

    interface Presenter {
        fun onCreate()
        fun observeCounts()
        fun removeObservers()
        fun logout()
    }
}
