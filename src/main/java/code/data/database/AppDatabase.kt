/*
 * Keeps two SQLite tables, each an integer id key plus one text column, and streams their row
 * counts. A count stream starts from the processor's initial value, so a new subscriber gets a
 * count at once. After each replace or clear it queries the table again on the IO scheduler. load
 * runs a network Single and the replace that follows on an IO thread; a failed fetch is only
 * logged and leaves the table and counts unchanged.
 */
package code.data.database

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import code.utils.Tools
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.schedulers.Schedulers

/**
 * The stored guests and user answers.
 */
class AppDatabase(context: Context) : SQLiteOpenHelper(context, "app.db", null, 1) {

    companion object {
        val TAG = AppDatabase::class.java.simpleName
        const val guests = "guests"
        const val userAnswers = "user_answers"
    }

    // Signals each write, so that the counts re-emit
    private val changes = BehaviorProcessor.createDefault(Unit).toSerialized()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $guests (id INTEGER PRIMARY KEY, name TEXT)")
        // With null columns, queries return id and then text, and UserAnswerRepository.getAll
        // reads them by index 0 and 1, so this column order must stay.
        db.execSQL("CREATE TABLE $userAnswers (id INTEGER PRIMARY KEY, text TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * The live row count of the table, queried off the main thread.
     */
    fun count(table: String): Flowable<Int> =
        changes.observeOn(Schedulers.io()).map { DatabaseUtils.queryNumEntries(readableDatabase, table).toInt() }

    fun replace(table: String, rows: List<ContentValues>) {
        writableDatabase.apply {
            beginTransaction()
            try {
                // SQLite replace overwrites a row whose id already exists, so guests with ids 1, 1
                // and 3 leave two rows.
                rows.forEach { replace(table, null, it) }
                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
        }
        // Sent only after the transaction ends, so the counts that run again read committed rows;
        // a throwing insert skips it.
        changes.onNext(Unit)
    }

    /**
     * Fetches the rows off the main thread and stores them.
     */
    fun load(table: String, rows: Single<List<ContentValues>>): Disposable = rows
        .subscribeOn(Schedulers.io())
        .subscribe({ replace(table, it) }, { Tools.logE(TAG, "ERROR!!! load($table)", it) })

    fun clear() {
        writableDatabase.apply {
            delete(guests, null, null)
            delete(userAnswers, null, null)
        }
        changes.onNext(Unit)
    }
}
