/*
 * Holds the friends list fetched from the API in LiveData for screens to observe.
 */
package code.data.database.friend

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import code.App
import code.data.database.user.User
import code.utils.Tools
import io.reactivex.schedulers.Schedulers

class FriendsViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        val TAG = FriendsViewModel::class.java.simpleName
    }

    /**
     * Written only through postValue, since results arrive on the IO thread where the request
     * runs.
     */
    private val friends = MutableLiveData<List<User>>()

    /**
     * Fetches the friends unless they are held and force is false. A failure posts null.
     */
    fun loadFriends(force: Boolean) {
        // A null value, left by a failed fetch, never counts as held, so the next call fetches
        // again even without force.
        if (friends.value != null && !force) return
        getApplication<App>().api.getFriends()
            .subscribeOn(Schedulers.io())
            .subscribe({ friends.postValue(it) }, {
                Tools.logE(TAG, "ERROR!!! loadFriends()", it)
                friends.postValue(null)
            })
    }

    fun getFriends(): LiveData<List<User>> = friends
}
