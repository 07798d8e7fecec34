package code.data.database.userAnswer

import android.content.ContentValues
import code.data.database.AppDatabase
import code.network.api.Api
import code.utils.Tools
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class UserAnswerRepository(private val database: AppDatabase, private val api: Api) {

    companion object {
        val TAG = UserAnswerRepository::class.java.simpleName
    }

    /**
     * One read of the stored answers.
     */
    fun getAll(): Single<List<UserAnswerWrapper>> = Single.fromCallable {
        database.readableDatabase.query(AppDatabase.userAnswers, null, null, null, null, null, null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) UserAnswerWrapper(cursor.getLong(0), cursor.getString(1)) else null }
                .toList()
        }
    }

    fun getCount(): Flowable<Int> = database.count(AppDatabase.userAnswers)

    /**
     * Fetches the answers and stores them.
     */
    fun load(): Disposable = api.getAnswers()
        .subscribeOn(Schedulers.io())
        .subscribe({ answers ->
            database.replace(AppDatabase.userAnswers, answers.map {
                ContentValues().apply { put("id", it.id); put("text", it.text) }
            })
        }, { Tools.logE(TAG, "ERROR!!! load()", it) })
}
