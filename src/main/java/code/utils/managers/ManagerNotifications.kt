/*
 * Posts one notification per text that the notifications endpoint returns, under a single channel
 * that is created on Android O and later. reset must run first: it stores the application context
 * that every later call uses, and it cancels all notifications the app is showing.
 */
package code.utils.managers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat
import code.network.api.Api
import code.utils.Tools
import com.ikcompindustry.R
import io.reactivex.schedulers.Schedulers

object ManagerNotifications {

    private val TAG = ManagerNotifications::class.java.simpleName
    private const val channel = "notifications"
    private lateinit var context: Context

    private fun manager() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun reset(context: Context) {
        // Keeps the application context rather than the caller's, so this object does not hold on
        // to an activity.
        this.context = context.applicationContext
        manager().cancelAll()
    }

    /**
     * Posts one notification per text that the API gives.
     */
    fun showNotifications(api: Api) {
        api.getNotifications()
            .subscribeOn(Schedulers.io())
            .subscribe({ texts ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) manager().createNotificationChannel(
                    NotificationChannel(channel, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
                )
                // The list index is the notification id, so texts 0 and 1 replace whatever an
                // earlier fetch posted under ids 0 and 1.
                texts.forEachIndexed { id, text ->
                    manager().notify(id, NotificationCompat.Builder(context, channel)
                        .setSmallIcon(R.drawable.default_circle_avatar_navigation_drawer)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(text)
                        .build())
                }
            }, { Tools.logE(TAG, "ERROR!!! showNotifications()", it) })
    }
}
