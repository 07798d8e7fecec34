/*
 * Lets a screen start a guest refresh through App's shared repository.
 */
package code.data.database.guest

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import code.App

class GuestsViewModel(application: Application) : AndroidViewModel(application) {

    fun loadGuests() {
        getApplication<App>().guestRepo.load()
    }
}
