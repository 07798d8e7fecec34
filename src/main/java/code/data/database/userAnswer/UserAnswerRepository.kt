/*
 * Reads, counts and refreshes the stored user answers, each row holding an id and a text.
 */
package code.data.database.userAnswer

import android.content.ContentValues
import code.data.database.AppDatabase
import code.network.api.Api
import io.reactivex.Flowable
import io.reactivex.Single

class UserAnswerRepository(private val database: AppDatabase, private val api: Api) {

    /**
     * One read of the stored answers.
     */
    fun getAll(): Single<List<UserAnswerWrapper>> = Single.fromCallable {
        // Runs only when the Single is subscribed. use closes the cursor, and the sequence ends at
        // the first failed moveToNext, so an empty table gives an empty list.
        database.readableDatabase.query(AppDatabase.userAnswers, null, null, null, null, null, null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) UserAnswerWrapper(cursor.getLong(0), cursor.getString(1)) else null }
                .toList()
        }
    }

    fun getCount(): Flowable<Int> = database.count(AppDatabase.userAnswers)

    fun load() = database.load(AppDatabase.userAnswers, api.getAnswers().map { answers ->
        answers.map { ContentValues().apply { put("id", it.id); put("text", it.text) } }
    })
}
