/*
 * Shows the privacy policy in a dialog and reports whether the user confirms or declines it.
 * show() builds the fragment, passes an optional extra message through arguments and holds the
 * callback in a field; onAttach falls back to a host implementing Callback when that field is
 * empty. onCreate reads the message and logs an open event, and onViewCreated reveals the message
 * and wires a link to the full policy plus confirm and cancel buttons. Both decline paths, the
 * cancel button and an outside touch, end in onDecline.
 */
package code.ui.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import code.ui.webbrowser.WebBrowserActivity
import code.utils.Tools
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import com.ikcompindustry.R

/* *
 * A dialog to show Privacy Policy to confirm
 */
class PrivacyPolicyDialogFragment : DialogFragment() {

    companion object {
        val TAG = PrivacyPolicyDialogFragment::class.java.simpleName
        @LayoutRes
        private var layoutRes: Int = R.layout.dialog_fragment_privacy_policy

        private var extraMessage = "EXTRA_MESSAGE"

        /**
         * No attached guard here, so each call adds and commits another instance. A null message
         * leaves arguments unset, and onCreate then keeps message empty.
         */
        fun show(
            transaction: FragmentTransaction,
            message: String? = null,
            callback: Callback
        ) : PrivacyPolicyDialogFragment {
            val result = PrivacyPolicyDialogFragment().apply {
                this.callback = callback
                if (message != null) {
                    val arguments = Bundle().apply {
                        putString(extraMessage, message)
                    }
                    this.arguments = arguments
                }

            }
            transaction.add(result, TAG)
            transaction.commit()
            return result
        }

        /**
         * Confirm comes only from the confirm button; decline comes from the cancel button or from
         * an outside-touch cancel.
         */
        interface Callback {
            fun onConfirm()
            fun onDecline()
        }
    }

    private var callback: Callback? = null
    private var message = ""

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A recreated dialog has lost its callback; a host that implements Callback answers instead.
        if (callback == null) callback = context as? Callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            message = arguments!!.getString(extraMessage, "")
        }

        // Runs on every onCreate, so a recreated dialog logs another open event.
        trackOpenEvent()
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        // Only outside touches reach here: the back-press override dismisses without cancelling,
        // and the buttons call dismiss themselves, so onDecline fires once per path.
        callback?.onDecline()
    }

    /**
     * Track when user opens this dialog
     */
    private fun trackOpenEvent() {
        Tools.trackEvent(
            activity?.application, activity,
            Action.open,
            Bundle().apply {
                putString("screenName", Label.privacyPolicy)
                putString("category", Category.dialog)
                putString("label", Label.privacyPolicy)
            }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutRes, null)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lets outside touches cancel, which leads to onCancel and onDecline.
        isCancelable = true

        // An empty message leaves the extra text view with whatever visibility the layout gives
        // it.
        if (message.isNotEmpty()) {
            view.findViewById<TextView>(R.id.tvAdditionalText).also { tvAdditionalText ->

                tvAdditionalText.text = message
                tvAdditionalText.visibility = View.VISIBLE
            }
        }

        // PRIVACY POLICY INTENT
        view.findViewById<LinearLayout>(R.id.loginPrivacyBody).setOnClickListener { view ->
            val title = getString(R.string.text_header_privacy_policy_dialog)
            // Opens the full policy page in the in-app browser with the header string as title,
            // leaving the dialog open underneath.
            WebBrowserActivity.open(
                this,
                "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/privacy_policy%20(11)%20(2).html?alt=media&token=YOUR_DOWNLOAD_TOKEN",
                title
            )
        }
        view.findViewById<TextView>(R.id.btnCancelPrivacy).setOnClickListener { view ->
            callback?.onDecline()
            // Callback first, then dismiss; dismiss does not trigger onCancel, so the decline is
            // reported only once.
            dismiss()
        }

        view.findViewById<TextView>(R.id.btnConfirmPrivacy).setOnClickListener { view ->
            callback?.onConfirm()
            dismiss()
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                dismiss()
            }
        }.apply {
            // A window feature must be requested before content is set, so it is done as soon as
            // the dialog is built.
            window.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onStart() {
        super.onStart()
        // Same window setup as the logout dialog: transparent background, width from a dimension
        // resource, height wrapping content.
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme)
        val width = resources.getDimension(R.dimen.width_dialog).toInt()
        dialog.window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)

        //For remove line above Title in Dialog
        val dividerId = dialog.context.resources.getIdentifier("android:id/titleDivider", null, null)
        // The lookup can return null when the theme lacks a title divider; the safe call then
        // skips it.
        val divider = dialog.findViewById<View>(dividerId)
        divider?.setBackgroundColor(resources.getColor(android.R.color.transparent))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
