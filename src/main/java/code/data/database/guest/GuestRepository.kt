/*
 * Streams the live guest count and refreshes the guests table from the API, turning each User into
 * an id and name row.
 */
package code.data.database.guest

import android.content.ContentValues
import code.data.database.AppDatabase
import code.network.api.Api
import io.reactivex.Flowable

class GuestRepository(private val database: AppDatabase, private val api: Api) {

    fun getCount(): Flowable<Int> = database.count(AppDatabase.guests)

    fun load() = database.load(AppDatabase.guests, api.getGuests().map { users ->
        users.map { ContentValues().apply { put("id", it.id); put("name", it.name) } }
    })
}
