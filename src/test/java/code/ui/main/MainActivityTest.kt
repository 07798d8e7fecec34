/*
 * Runs MainActivity against ApiServer's mock API. It checks the start, the case of answers already
 * stored, logout before and after rotation, and the two global errors. Tests reach app data
 * through the Robolectric application, which is App, and use waitUntil for results that arrive
 * from background threads.
 */
package code.ui.main

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import code.ApiServer
import code.App
import code.data.database.AppDatabase
import code.ui.dialogs.LogoutDialog
import code.waitUntil
import com.ikcompindustry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val api = ApiServer()
    /**
     * The same App instance that the started activities use, so database writes made here are
     * visible to the screen.
     */
    private val app = RuntimeEnvironment.getApplication() as App

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun startShowsFriendsCountsAndNotificationsAndSetsTheAlarm() {
        val main = api.startMain()
        val friends = main.findViewById<ListView>(R.id.lvFriends)
        // Two friends and one answer come from the served bodies; guests stay at 0 because
        // starting never requests /guests.
        waitUntil { friends.adapter?.count == 2 && main.text(R.id.tvAnswersCount) == "Answers: 1" }
        assertEquals("Bob", friends.adapter.getItem(1))
        assertEquals("Guests: 0", main.text(R.id.tvGuestsCount))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mainContent).visibility)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The two served texts must become two notifications.
        waitUntil { notifications.allNotifications.size == 2 }
        assertNotNull(shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).peekNextScheduledAlarm())
        assertFalse("/guests" in api.paths)
    }

    @Test
    fun storedAnswersAreNotRequestedAgain() {
        // One answer is stored before start; the screen should count it and never fetch /answers.
        app.database.replace(AppDatabase.userAnswers, listOf(ContentValues().apply { put("id", 7); put("text", "No") }))
        val main = api.startMain()
        // Waiting for /friends shows that requests did go out, so the absence of /answers is not
        // just a request that has not run yet.
        waitUntil { main.text(R.id.tvAnswersCount) == "Answers: 1" && "/friends" in api.paths }
        assertFalse("/answers" in api.paths)
    }

    @Test
    fun logoutOkClearsTheDataAndFinishes() {
        val main = api.startMain()
        waitUntil { main.text(R.id.tvAnswersCount) == "Answers: 1" }
        main.findViewById<View>(R.id.btnLogout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Found by its tag, the same way MainActivity finds the dialog after rotation.
        val dialog = main.supportFragmentManager.findFragmentByTag(LogoutDialog.TAG) as LogoutDialog
        dialog.view!!.findViewById<View>(R.id.btnOk).performClick()
        // isFinishing and the empty preferences hold right after the click, while the count
        // reaches 0 only once the re-query on the IO thread delivers.
        assertTrue(main.isFinishing)
        assertTrue(app.getSharedPreferences("preferences", 0).all.isEmpty())
        waitUntil { main.text(R.id.tvAnswersCount) == "Answers: 0" }
    }

    @Test
    fun logoutOkStillWorksAfterRotation() {
        api.startMain().findViewById<View>(R.id.btnLogout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Rebuilds the activity while the dialog is showing; OK on the restored dialog must finish
        // the new activity.
        val main = api.screens.last().recreate().get()
        (main.supportFragmentManager.findFragmentByTag(LogoutDialog.TAG) as LogoutDialog).view!!.findViewById<View>(R.id.btnOk).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun unauthorizedResponseForcesLogout() {
        // A 401 on /notifications alone must end the session through the interceptor's global
        // error 1 and show the session-ended toast.
        api.codes["/notifications"] = 401
        val main = api.startMain()
        waitUntil { main.isFinishing }
        assertEquals("Your session has ended.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun friendsFailureShowsTheGlobalError() {
        // A failed friends fetch posts null, which must make the global error text visible.
        api.codes["/friends"] = 500
        val main = api.startMain()
        waitUntil { main.findViewById<View>(R.id.tvGlobalError).visibility == View.VISIBLE }
    }
}
