/*
 * Schedules an inexact, hourly RTC alarm whose broadcast makes this receiver refresh the guests
 * table through App's repository.
 */
package code.jobs.receivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import code.App

/**
 * Looks for new guests every hour.
 */
class AutoFindGuestsReceiver : BroadcastReceiver() {

    companion object {
        fun setRepeating(context: Context) {
            // Request code 0 and flags 0 give an equal PendingIntent on each call, so calling
            // again replaces the alarm instead of adding a second one.
            val intent = PendingIntent.getBroadcast(context, 0, Intent(context, AutoFindGuestsReceiver::class.java), 0)
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setInexactRepeating(
                AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, intent
            )
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        (context.applicationContext as App).guestRepo.load()
    }
}
