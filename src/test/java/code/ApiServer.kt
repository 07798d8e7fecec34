/*
 * A JUnit rule that runs MockWebServer on port 8080. It answers each path with a fixed body and a
 * status that a test can override, and records every path requested. startMain keeps each activity
 * controller so that after can destroy it, and waitUntil polls while draining the main looper.
 */
package code

import android.os.Looper
import code.ui.main.MainActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.Collections

/**
 * The app's API on MockWebServer, at the address that api_url names, and the main screens started against it.
 */
class ApiServer : ExternalResource() {

    /**
     * The guests body lists Ann twice with id 1, so storing it leaves two rows.
     */
    private val bodies = mapOf(
        "/friends" to """[{"id":1,"name":"Ann"},{"id":2,"name":"Bob"}]""",
        "/guests" to """[{"id":1,"name":"Ann"},{"id":1,"name":"Ann"},{"id":3,"name":"Cid"}]""",
        "/answers" to """[{"id":1,"text":"Yes"}]""",
        "/notifications" to """["Ann visited you","Bob answered"]"""
    )
    val codes = mutableMapOf<String, Int>()
    /**
     * Synchronized because the dispatcher adds paths from server threads while tests read them on
     * the test thread.
     */
    val paths: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = MockWebServer()
    val screens = mutableListOf<ActivityController<MainActivity>>()

    override fun before() {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                paths.add(request.path)
                // Paths without a set code answer 200; paths without a body get an empty one.
                return MockResponse().setResponseCode(codes[request.path] ?: 200).setBody(bodies[request.path] ?: "")
            }
        })
        server.start(8080)
    }

    override fun after() {
        screens.forEach { it.destroy() }
        server.shutdown()
    }

    fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).also { screens.add(it) }.setup().get()
}

fun waitUntil(condition: () -> Boolean) {
    // At most 300 rounds of a 10 ms sleep, about three seconds plus looper work, before the final
    // assert fails.
    repeat(300) {
        if (condition()) return
        Thread.sleep(10)
        // Idling runs what background threads posted to the main thread, such as
        // LiveData.postValue deliveries.
        shadowOf(Looper.getMainLooper()).idle()
    }
    assertTrue(condition())
}
