/*
 * Shows LogoutDialog on a plain FragmentActivity for each sign-in kind and checks its texts, its
 * callbacks and its dismissal. Account data goes straight into the preferences file that
 * Preferences reads, under its google_* or fb_* keys, before the dialog is shown. Showing and each
 * click idle the main looper, because fragment transactions and dismissal are committed there
 * later.
 */
package code.ui.dialogs

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.ikcompindustry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LogoutDialogTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0)
    /**
     * Records which callback ran; it stays empty if none did.
     */
    private var pressed = ""
    private val callback = object : LogoutDialog.Callback() {
        override fun onOk() { pressed = "ok" }
        override fun onSecond() { pressed = "second" }
    }

    private fun show(isGoogle: Boolean): LogoutDialog =
        LogoutDialog.show(activity.supportFragmentManager.beginTransaction(), isGoogle, callback)
            .also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * The dialog's view is null until it has been shown and the looper idled, hence the non-null
     * assertion.
     */
    private fun LogoutDialog.text(id: Int) = view!!.findViewById<TextView>(id).text.toString()

    private fun LogoutDialog.click(id: Int) {
        view!!.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsTheGoogleAccountAndOkCallsBackAndDismisses() {
        preferences.edit().putString("google_full_name", "Ann Lee").putString("google_email", "ann@example.com").apply()
        val dialog = show(true)
        assertEquals("You are signed in with Google. Log out?", dialog.text(R.id.tvContent))
        assertEquals("Ann Lee", dialog.text(R.id.tvFullNameGoogle))
        assertEquals("ann@example.com", dialog.text(R.id.tvEmailGoogle))
        dialog.click(R.id.btnOk)
        assertEquals("ok", pressed)
        // After OK the dialog must also leave the fragment manager, not only call back.
        assertFalse(dialog.isAdded)
    }

    @Test
    fun showsTheFacebookLoginAndTheSecondButtonDismisses() {
        preferences.edit().putString("fb_full_name", "Bob Ray").putString("fb_email", "bob@example.com").apply()
        val dialog = show(false)
        assertTrue(dialog.text(R.id.tvContent).contains("Facebook"))
        // The Facebook name and email are expected in the same views that the Google variant
        // fills.
        assertEquals("Bob Ray", dialog.text(R.id.tvFullNameGoogle))
        assertEquals("bob@example.com", dialog.text(R.id.tvEmailGoogle))
        dialog.click(R.id.btnSecond)
        assertEquals("second", pressed)
        assertFalse(dialog.isAdded)
    }
}
