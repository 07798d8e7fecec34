package code.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings. The Google and Facebook sign-in flows (services, not part of this app) fill the
 * google_* and fb_* keys.
 */
object Preferences {

    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
    }

    var time: Long
        get() = preferences.getLong("time", 0)
        set(value) = preferences.edit().putLong("time", value).apply()

    fun getGoogleFullName() = getString("google_full_name")

    fun getGoogleEmail() = getString("google_email")

    fun getGoogleAvatar() = getString("google_avatar")

    /**
     * Null when no Facebook login is stored.
     */
    fun getFbLoginData(): FbLoginData? =
        if (preferences.contains("fb_full_name"))
            FbLoginData(getString("fb_full_name"), getString("fb_email"), getString("fb_avatar_url"))
        else null

    fun clear() = preferences.edit().clear().apply()

    private fun getString(key: String) = preferences.getString(key, "") ?: ""
}

data class FbLoginData(val fullName: String, val email: String, val avatarUrl: String)
