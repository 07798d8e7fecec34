/*
 * Shows a confirmation dialog before signing out of Google or Facebook, filling one layout with
 * the stored name, email and avatar of the chosen provider. The companion's show() adds a new
 * instance to the caller's transaction, putting the provider flag into arguments and the callbacks
 * into fields; onCreate reads the flag back, and onViewCreated fills the views and wires the two
 * buttons. A companion flag shared by every instance is set in onAttach and cleared in onDetach or
 * on a button click, and while it is set show() adds nothing. Cancel paths run the optional
 * cancelAction.
 */
package code.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.AppCompatButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import code.utils.Preferences
import code.utils.Tools
import code.utils.loadImage
import com.ikcompindustry.R

/**
 * Simple logout confirmation dialog.
 */
class LogoutDialog : DialogFragment() {

    companion object {
        val TAG = LogoutDialog::class.java.simpleName
        /**
         * Lives in the companion, so one value covers every LogoutDialog; it keeps a second copy
         * from being added while one is attached.
         */
        private var attached: Boolean = false
        @LayoutRes
        private var layoutRes: Int = R.layout.dialog_fragment_logout

        private fun isAttached() = attached

        /**
         * Always returns a new instance, but only adds and commits it when no other copy is
         * attached; otherwise the caller gets an instance that is never shown. Errors from add or
         * commit, such as committing after the host saved its state, are logged and swallowed.
         */
        fun show(
            transaction: FragmentTransaction,
            isGoogle: Boolean,
            callback: Callback?,
            cancelAction: (() -> Unit)? = null
        ) : LogoutDialog {
            val result = LogoutDialog()
            try {
                if (!isAttached()) {
                    // Only the provider flag goes into arguments. The callback and cancelAction
                    // are held in fields on this instance; a recreated host sets callback again.
                    val arguments = Bundle().apply {
                        putBoolean(extraIsGoogle, isGoogle)
                    }
                    result.callback = callback
                    result.cancelAction = cancelAction
                    result.arguments = arguments
                    transaction.add(result, TAG)
                    transaction.commit()
                }
            } catch (ex: Throwable) {
                Tools.logE(TAG, "ERROR!!! show()", ex)
            }
            return result
        }

        private var extraIsGoogle = "EXTRA_IS_GOOGLE"
    }

    var callback: Callback? = null
    private var cancelAction: (() -> Unit)? = null
    /**
     * Stays Google when no arguments were given.
     */
    private var isGoogle = true

    override fun onAttach(context: Context?) {
        Tools.log(TAG, "onAttach()")
        super.onAttach(context)
        attached = true
    }

    override fun onStart() {
        super.onStart()

        // Transparent window background so only the inflated layout's own shape is drawn; width
        // comes from a dimension resource while height wraps the content.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme)
        val width = resources.getDimension(R.dimen.width_dialog).toInt()
        dialog.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)

        //For remove line above Title in Dialog
        val dividerId = dialog.context.resources.getIdentifier("android:id/titleDivider", null, null)
        // getIdentifier yields 0 when the theme has no such view, so the lookup can return null
        // and the safe call then skips it.
        val divider = dialog.findViewById<View>(dividerId)
        divider?.setBackgroundColor(resources.getColor(android.R.color.transparent))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back press dismisses directly and runs cancelAction itself, whatever isCancelable says,
        // because it does not go through cancel().
        return object : Dialog(activity, theme) {
            override fun onBackPressed() {
                dismiss()
                cancelAction?.invoke()
            }
        }.apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null)
            isGoogle = arguments!!.getBoolean(extraIsGoogle, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutRes, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val photo: String
        // Both branches write into the same Google-named views; only the source of the data
        // differs.
        if (isGoogle) {
            view.findViewById<TextView>(R.id.tvContent).text =
                getString(R.string.text_description_logout, "Google")
            view.findViewById<TextView>(R.id.tvFullNameGoogle).text = Preferences.getGoogleFullName()
            view.findViewById<TextView>(R.id.tvEmailGoogle).text = Preferences.getGoogleEmail()
            photo = Preferences.getGoogleAvatar()
        } else {
            view.findViewById<TextView>(R.id.tvContent).text =
                getString(R.string.text_description_logout, "Facebook")
            view.findViewById<TextView>(R.id.tvFullNameGoogle).text = Preferences.getFbLoginData()?.fullName
            view.findViewById<TextView>(R.id.tvEmailGoogle).text = Preferences.getFbLoginData()?.email
            // With no stored Facebook data every field is null and photo falls back to "", which
            // selects the default avatar below.
            photo = Preferences.getFbLoginData()?.avatarUrl ?: ""
        }

        // Photo
        if (photo.isEmpty())
            view.findViewById<ImageView>(R.id.ivAvatarGoogle)
                .setImageResource(R.drawable.default_circle_avatar_navigation_drawer)
        else
            loadImage(activity!!, view.findViewById<ImageView>(R.id.ivAvatarGoogle), photo)

        view.findViewById<AppCompatButton>(R.id.btnOk).setOnClickListener {
            try {
                // Cleared before the callback so the callback can call show() again at once,
                // before onDetach runs.
                attached = false
                callback?.onOk()
                dismiss()
            } catch (ex: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! btnOkClick()", ex)
            }
        }

        view.findViewById<AppCompatButton>(R.id.btnSecond).setOnClickListener {
            try {
                attached = false
                callback?.onSecond()
                dismiss()
            } catch (ex: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! btnSecondClick()", ex)
            }
        }

        // Without a cancelAction, touches outside no longer cancel; back press still closes the
        // dialog through the override in onCreateDialog.
        isCancelable = cancelAction != null
    }

    override fun onDestroyView() {
        Tools.log(TAG, "onDestroyView")
        super.onDestroyView()
    }

    override fun onDetach() {
        Tools.log(TAG, "onDetach()")
        super.onDetach()
        attached = false
    }

    override fun onDismiss(dialog: DialogInterface?) {
        Tools.log(TAG, "onDetach()")
        super.onDismiss(dialog)
    }

    override fun onCancel(dialog: DialogInterface?) {
        Tools.log(TAG, "onCancel()")
        super.onCancel(dialog)
        // Reached by outside-touch cancels; back press calls cancelAction from onBackPressed
        // instead, so each path invokes it once.
        cancelAction?.invoke()
    }

    /**
     * Both hooks are no-ops by default, so a caller overrides only the button it cares about.
     */
    abstract class Callback {
        open fun onOk() {}
        open fun onSecond() {}
    }
}
