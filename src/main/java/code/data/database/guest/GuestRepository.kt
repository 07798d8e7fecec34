package code.data.database.guest

import android.content.ContentValues
import code.data.database.AppDatabase
import code.network.api.Api
import code.utils.Tools
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class GuestRepository(private val database: AppDatabase, private val api: Api) {

    companion object {
        val TAG = GuestRepository::class.java.simpleName
    }

    fun getCount(): Flowable<Int> = database.count(AppDatabase.guests)

    /**
     * Fetches the guests and stores them.
     */
    fun load(): Disposable = api.getGuests()
        .subscribeOn(Schedulers.io())
        .subscribe({ users ->
            database.replace(AppDatabase.guests, users.map {
                ContentValues().apply { put("id", it.id); put("name", it.name) }
            })
        }, { Tools.logE(TAG, "ERROR!!! load()", it) })
}
