/*
 * Drives PrivacyPolicyDialogFragment through its optional message, its policy link, both answer
 * buttons and an activity recreation. Most tests show it with a callback object. Host is an
 * activity that implements the callback itself, and the last test expects the dialog found again
 * after recreation to answer Host. A tap on the policy body is expected to start
 * WebBrowserActivity, which the test then builds from the recorded intent to check its title and
 * URL.
 */
package code.ui.dialogs

import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import code.ui.webbrowser.WebBrowserActivity
import com.ikcompindustry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The last test reads answer from here after the recreated dialog is confirmed.
 */
class Host : FragmentActivity(), PrivacyPolicyDialogFragment.Companion.Callback {
    var answer = ""
    override fun onConfirm() { answer = "confirm" }
    override fun onDecline() { answer = "decline" }
}

@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyDialogFragmentTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private var answer = ""
    private val callback = object : PrivacyPolicyDialogFragment.Companion.Callback {
        override fun onConfirm() { answer = "confirm" }
        override fun onDecline() { answer = "decline" }
    }

    /**
     * Idling commits the show transaction, so the dialog's view exists when it is returned.
     */
    private fun show(message: String?): View {
        val dialog = PrivacyPolicyDialogFragment.show(activity.supportFragmentManager.beginTransaction(), message, callback)
        shadowOf(Looper.getMainLooper()).idle()
        return dialog.view!!
    }

    private fun View.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsTheMessageOpensThePolicyAndDeclines() {
        val view = show("Please read it")
        assertEquals("Please read it", view.findViewById<TextView>(R.id.tvAdditionalText).text.toString())
        assertTrue(view.findViewById<View>(R.id.tvAdditionalText).isShown)
        // Tools.trackEvent logs under the Analytics tag with the action first, so an open event
        // shows as a message that starts with open.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("open") })
        view.click(R.id.loginPrivacyBody)
        // nextStartedActivity is the intent that the link click sent; building an activity from it
        // lets the test check the extras it carried.
        val browser = Robolectric.buildActivity(WebBrowserActivity::class.java, shadowOf(activity).nextStartedActivity)
            .setup().get()
        assertEquals("Privacy Policy", browser.title)
        // WebBrowserActivity makes the WebView its whole content, so it is the first child of the
        // content frame.
        val webView = browser.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("privacy_policy"))
        view.click(R.id.btnCancelPrivacy)
        assertEquals("decline", answer)
        assertFalse(view.isAttachedToWindow)
    }

    @Test
    fun withoutMessageHidesTheTextAndConfirms() {
        val view = show(null)
        assertEquals(View.GONE, view.findViewById<View>(R.id.tvAdditionalText).visibility)
        view.click(R.id.btnConfirmPrivacy)
        assertEquals("confirm", answer)
        assertFalse(view.isAttachedToWindow)
    }

    @Test
    fun aRecreatedDialogAnswersAHostThatImplementsCallback() {
        val screen = Robolectric.buildActivity(Host::class.java).setup()
        PrivacyPolicyDialogFragment.show(screen.get().supportFragmentManager.beginTransaction(), null, callback)
        // recreate destroys and rebuilds Host; the dialog is then looked up by its tag in the new
        // fragment manager, and the new Host must receive confirm.
        val host = screen.recreate().get()
        (host.supportFragmentManager.findFragmentByTag(PrivacyPolicyDialogFragment.TAG) as DialogFragment).view!!.click(R.id.btnConfirmPrivacy)
        assertEquals("confirm", host.answer)
    }
}
