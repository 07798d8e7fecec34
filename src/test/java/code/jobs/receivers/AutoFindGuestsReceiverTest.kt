/*
 * Checks that setRepeating schedules an hourly alarm and that firing it stores the served guests.
 * The count stream is subscribed before the alarm fires, so its last value follows the write.
 * Three guests are served, two of them with id 1, so the count must reach 2.
 */
package code.jobs.receivers

import android.app.AlarmManager
import android.content.Context
import code.ApiServer
import code.App
import code.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AutoFindGuestsReceiverTest {

    @get:Rule
    val api = ApiServer()

    @Test
    fun hourlyAlarmStoresTheGuestsOnce() {
        val app = RuntimeEnvironment.getApplication() as App
        val count = app.guestRepo.getCount().test()
        AutoFindGuestsReceiver.setRepeating(app)
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval)
        alarm.operation!!.send()
        waitUntil { count.values().lastOrNull() == 2 }
    }
}
