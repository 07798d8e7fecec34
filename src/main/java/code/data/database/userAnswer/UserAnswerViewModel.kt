/*
 * Lets a screen start a refresh of the stored user answers from the API.
 */
package code.data.database.userAnswer

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import code.App

class UserAnswerViewModel(application: Application) : AndroidViewModel(application) {

    fun loadAnswers() {
        getApplication<App>().userAnswerRepo.load()
    }
}
