/*
 * Presenter for the main screen. onCreate does the start-up work in order: it records the start
 * time, resets notifications and schedules guest search. It then builds view models from
 * viewModelFactory, starts the friends and answers loads, observes the shared global error and
 * shows the main view. observeCounts lazily creates two LiveData counters fed by repository count
 * streams. removeObservers detaches those counters and the friends observer from the activity.
 * Every Rx subscription goes into one CompositeDisposable, which onDestroy disposes.
 */
package code.ui.main

import android.annotation.SuppressLint
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity

import code.data.database.friend.FriendsViewModel
import code.data.database.guest.GuestRepository
import code.data.database.guest.GuestsViewModel
import code.data.database.user.User
import code.data.database.userAnswer.UserAnswerRepository
import code.data.database.userAnswer.UserAnswerViewModel
import code.data.database.userAnswer.UserAnswerWrapper
import code.jobs.receivers.AutoFindGuestsReceiver
import code.jobs.task.LogoutTask
import code.network.api.Api
import code.ui.base.BasePresenter
import code.utils.Preferences
import code.utils.Tools
import code.utils.consts.TYPE_APP
import code.utils.managers.ManagerNotifications

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MainPresenter constructor
    (
    private val api: Api,
    private val guestRepo: GuestRepository,
    private val logoutTask: LogoutTask,
    private val userAnswerRepo: UserAnswerRepository
) :
    BasePresenter<MainContract.View>(),
    MainContract.Presenter {

    // Holds every subscription made here so onDestroy can cancel them together; once disposed, any
    // later add disposes the new subscription at once.
    private val disposables: CompositeDisposable
    private val tag: String

    // Nullable rather than lateinit because it is only created when TYPE_APP.isPaid is true.
    private var guestsViewModel: GuestsViewModel? = null
    private lateinit var friendsViewModel: FriendsViewModel
    private lateinit var userAnswersViewModel: UserAnswerViewModel
    // Must be assigned before onCreate runs, otherwise the first ViewModelProviders.of call throws
    // UninitializedPropertyAccessException.
    lateinit var viewModelFactory: ViewModelProvider.Factory

    init {
        disposables = CompositeDisposable()
        tag = MainPresenter::class.java.simpleName
    }

    fun getLogoutTask(): LogoutTask {
        return logoutTask
    }

    override fun onCreate() {
        Preferences.time = System.currentTimeMillis()

        ManagerNotifications.reset(view.getActivity())
        ManagerNotifications.showNotifications(api)

        AutoFindGuestsReceiver.setRepeating(view.getActivity())

        // Guests are loaded only in the paid build; in other builds guestsViewModel stays null.
        if (TYPE_APP.isPaid) {
            guestsViewModel = ViewModelProviders
                .of(view.getActivity() as FragmentActivity, viewModelFactory)
                .get(GuestsViewModel::class.java)
            guestsViewModel?.loadGuests()
        }

        friendsViewModel =
            ViewModelProviders.of(view.getActivity() as FragmentActivity, viewModelFactory)
                .get(FriendsViewModel::class.java)
        friendsViewModel.loadFriends(true)
        friendsViewModel.getFriends()
            ?.observe(view.getActivity() as LifecycleOwner, object : Observer<List<User>?> {
                override fun onChanged(users: List<User>?) {
                    // Tools.checkUser receives the list even when it is null; only the view update
                    // is skipped for null.
                    Tools.checkUser(users)
                    if (users != null) {
                        view.showFriends(users)
                    }
                }
            })

        userAnswersViewModel =
            ViewModelProviders.of(view.getActivity() as FragmentActivity, viewModelFactory)
                .get(UserAnswerViewModel::class.java)

        // Reads all stored answers on the io scheduler and handles them on the main thread. A
        // remote load is started only when the local list is empty, so an existing cache is not
        // reloaded on every start.
        disposables.add(
            userAnswerRepo
                .getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : Consumer<List<UserAnswerWrapper>> {
                        override fun accept(userAnswerWrappers: List<UserAnswerWrapper>) {
                            if (userAnswerWrappers.isEmpty()) {
                                userAnswersViewModel.loadAnswers()
                            }
                        }
                    })
        )

        observeGlobalError()
        showMain()
    }

    // Each LiveData is created and observed only once per presenter, so repeated calls do not
    // stack observers. The fields stay non-null after removeObservers, so a later call does not
    // reattach them.
    override fun observeCounts() {
        // create LiveData if not exists
        if (guestCountData == null) {
            guestCountData = MutableLiveData()
            // The load is started before observe is attached. postValue delivers on the main
            // thread later, so the first count still reaches the observer.
            loadGuestCount()
            guestCountData!!.observe(view.getActivity() as LifecycleOwner, object : Observer<Int> {
                override fun onChanged(count: Int?) {
                    if (count != null) {
                        view.showGuestsCount(count)
                    }
                }
            })
        }
        if (userAnswerCountData == null) {
            userAnswerCountData = MutableLiveData()
            loadUserAnswerCount()
            userAnswerCountData!!.observe(view.getActivity() as LifecycleOwner, object : Observer<Int> {
                override fun onChanged(count: Int?) {
                    if (count != null) {
                        view.showAnswersCount(count)
                    }
                }
            })
        }
    }

    // Rx subscriptions are cancelled before the base class tears down, so no stream callback can
    // touch the view after teardown.
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    // Observers are removed from the activity's lifecycle owner. friendsViewModel is lateinit, so
    // this must only run after onCreate.
    override fun removeObservers() {
        // remove observers
        if (guestCountData != null) guestCountData!!.removeObservers(view.getActivity() as LifecycleOwner)
        if (userAnswerCountData != null) userAnswerCountData!!.removeObservers(view.getActivity() as LifecycleOwner)
        val usersLiveData = friendsViewModel.getFriends()
        if (usersLiveData != null) {
            usersLiveData.removeObservers(view.getActivity() as LifecycleOwner)
        }
    }

    override fun logout() {
        // Sets the shared error back to 0 before logging out, so the observer from
        // observeGlobalError takes neither branch for a stale value.
        Tools.getGlobalError().setValue(0)
        Tools.logoutNew(false, logoutTask, view.getActivity())
    }

    // LiveData
    private var guestCountData: MutableLiveData<Int>? = null
    private var userAnswerCountData: MutableLiveData<Int>? = null

    @SuppressLint("CheckResult")
    private fun loadGuestCount() {
        disposables.add(
            guestRepo
                .getCount()
                .subscribe(object : Consumer<Int> {
                    // postValue is used because no scheduler is set on this stream and it can be
                    // called from any thread; a null count is posted as is and the observer
                    // ignores it.
                    override fun accept(count: Int?) {
                        guestCountData?.postValue(count)
                    }
                }, object : Consumer<Throwable> {
                    // On a failed count query the badge falls back to 0 instead of keeping its
                    // last value.
                    override fun accept(e: Throwable) {
                        guestCountData?.postValue(0)
                    }
                }
                )
        )
    }

    @SuppressLint("CheckResult")
    private fun loadUserAnswerCount() {
        disposables.add(
            userAnswerRepo
                .getCount()
                .subscribe(object : Consumer<Int> {
                    override fun accept(count: Int?) {
                        userAnswerCountData?.postValue(count)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        userAnswerCountData?.postValue(0)
                    }
                }
                )
        )
    }

    // Event bus, Live Data
    private fun observeGlobalError() {
        // remove previous event
        Tools.getGlobalError().setValue(0)
        Tools.getGlobalError().observe(view.getActivity() as LifecycleOwner, object : Observer<Int> {
            override fun onChanged(error: Int?) {
                // Code 1 triggers a logout with true as the first argument, code 2 shows the
                // global error, and 0, null or any other value does nothing.
                if (error != null && error == 1) {
                    Tools.logoutNew(true, getLogoutTask(), view.getActivity())
                } else if (error != null && error == 2) {
                    view.showGlobalError()
                }
            }
        })
    }

    // UI actions
    private fun showMain(){
        view.showMain()
    }
}
