package code.utils

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import code.data.database.user.User
import code.jobs.task.LogoutTask
import com.ikcompindustry.R
import com.squareup.picasso.Picasso

object Tools {

    /**
     * The global error event: 1 ends the session, 2 means the friends could not be loaded.
     */
    private val globalError = MutableLiveData<Int>()

    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun logE(tag: String, message: String, ex: Throwable) {
        Log.e(tag, message, ex)
    }

    fun logCrash(tag: String, message: String, ex: Throwable) = logE(tag, message, ex)

    /**
     * Analytics stand-in: the analytics service is not part of this app, so the event is only logged.
     */
    fun trackEvent(application: Application?, activity: Activity?, action: String, bundle: Bundle) {
        log("Analytics", "$action $bundle")
    }

    fun getGlobalError() = globalError

    /**
     * A null friends list means that they could not be loaded.
     */
    fun checkUser(users: List<User>?) {
        if (users == null) globalError.postValue(2)
    }

    fun logoutNew(isForce: Boolean, logoutTask: LogoutTask, activity: Activity) {
        logoutTask.execute()
        if (isForce) Toast.makeText(activity, R.string.text_session_ended, Toast.LENGTH_SHORT).show()
        activity.finish()
    }
}

fun loadImage(context: Context, imageView: ImageView, url: String) {
    Picasso.with(context).load(url).into(imageView)
}
