/*
 * Opens a URL in a full-screen WebView from a fragment. open carries the URL and title as intent
 * extras, and onCreate reads them back to set the title and load the page.
 */
package code.ui.webbrowser

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView

/**
 * Shows a web page under its title.
 */
class WebBrowserActivity : AppCompatActivity() {

    companion object {
        private const val extraUrl = "EXTRA_URL"
        private const val extraTitle = "EXTRA_TITLE"

        fun open(fragment: Fragment, url: String, title: String) {
            fragment.startActivity(
                Intent(fragment.activity, WebBrowserActivity::class.java)
                    .putExtra(extraUrl, url)
                    .putExtra(extraTitle, title)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(extraTitle)
        // getStringExtra can return null, so the Elvis operator gives loadUrl a non-null String.
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra(extraUrl) ?: "") })
    }
}
