package code

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import code.ui.main.MainActivity
import com.ikcompindustry.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The host's part of the app's start, left out of the test run: launches the main screen under Robolectric
 * against the API that api_url names (start stubs/api_server.py first) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun launch() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil {
            main.findViewById<ListView>(R.id.lvFriends).adapter != null &&
                main.findViewById<TextView>(R.id.tvAnswersCount).text.isNotEmpty()
        }
        print(main.window.decorView)
    }

    private fun print(view: View) {
        if (!view.isShown) return
        when (view) {
            is ListView -> for (i in 0 until view.adapter.count) println("  - ${view.adapter.getItem(i)}")
            is TextView -> println(view.text)
            is ViewGroup -> for (i in 0 until view.childCount) print(view.getChildAt(i))
        }
    }
}
