/*
 * Shows a dialog asking the user to accept an agreement before enabling biometric login. The
 * confirm button follows the agreement checkbox, and tapping the agreement text toggles that
 * checkbox. Agreement and confirm taps go only to the ActionListener, while the close button
 * dismisses the dialog. show and dismiss are overridden so they do nothing when the hosting
 * Activity is finishing or destroyed.
 */
package app.biometric3

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import app.binding.BiometricLoginEnablePromptBinding
import com.dorravio.android.talrotia.R
import com.talrotia.library.android.util.SpanHelper.updateSpan

class BiometricLoginDialog(context: Context) : Dialog(context, R.style.LoginOrLogoutDialog) {

    private val binding = BiometricLoginEnablePromptBinding.inflate(LayoutInflater.from(context))

    /**
     * Stays null until setBiometricLoginRegistrationPromptActionListener is called; while null,
     * agreement and confirm taps have no effect.
     */
    private var listener: ActionListener? = null

    init {
        setContentView(binding.root)

        binding.apply {
            // Every check change re-runs styleConfirmButton, so the confirm button is enabled
            // exactly while the checkbox is checked.
            cbAgreement.setOnCheckedChangeListener { buttonView, isChecked -> onCheckedChanged(buttonView, isChecked) }
            // Clicking the checkbox toggles it, which in turn fires the checked-change listener
            // above.
            tvAgreement.setOnClickListener { view -> onAgreementClick(view) }

            // The trailing lambda passed to updateSpan forwards to notifyAgreementClicked.
            tvAgreement.updateSpan(
                context.getString(R.string.more_prompt_dialog_bio_auth_enable_checkbox),
                context.getString(R.string.more_prompt_dialog_bio_auth_enable_checkbox_spannable)
            ) {
                notifyAgreementClicked()
            }

            // Starts disabled and stays so until the checkbox becomes checked.
            styleConfirmButton(btnConfirm, false)

            btnClose.setOnClickListener { view -> onCancelClicked(view) }
            btnConfirm.setOnClickListener { view -> onConfirmClicked(view) }
        }

        try {
            // Width is 80% of the screen, e.g. 1080 px gives 864 px; any exception here is only
            // printed, and the dialog keeps its default window settings.
            window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                attributes = attributes.apply {
                    width = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    dimAmount = 0.6f
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    override fun dismiss() {
        // The context is unwrapped one level with baseContext; super.dismiss is skipped for a
        // finishing or destroyed Activity, and any exception is swallowed.
        if (isShowing) {
            try {
                ((context as? ContextWrapper)?.baseContext)?.let {
                    if (it is Activity) {
                        if (!it.isFinishing && !it.isDestroyed) {
                            super.dismiss()
                        }
                    } else {
                        super.dismiss()
                    }
                }
            } catch (throwable: Throwable) {
            }
        }
    }

    override fun show() {
        // Mirrors dismiss: super.show runs only when the unwrapped context is not a finishing or
        // destroyed Activity.
        if (!isShowing) {
            try {
                ((context as? ContextWrapper)?.baseContext)?.let {
                    if (it is Activity) {
                        if (!it.isFinishing && !it.isDestroyed) {
                            super.show()
                        }
                    } else {
                        super.show()
                    }
                }

            } catch (throwable: Throwable) {
            }
        }
    }

    private fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        styleConfirmButton(binding.btnConfirm, isChecked)
    }

    private fun onAgreementClick(view: View) {
        binding.cbAgreement.performClick()
    }

    private fun notifyAgreementClicked() {
        if (listener != null) {
            listener?.onAgreementClicked()
        }
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    /**
     * Does not dismiss the dialog; closing after confirm is left to the listener.
     */
    private fun onConfirmClicked(view: View) {
        if (listener != null) {
            listener?.onConfirmButtonClicked()
        }
    }

    /**
     * Tint and text color are both selectors, so changing isEnabled alone switches the button's
     * look.
     */
    private fun styleConfirmButton(button: Button, isEnabled: Boolean) {
        button.apply {
            backgroundTintList = ContextCompat.getColorStateList(context, R.color.background_tint_dialog_login_page_biometric_login_enable_button_selector)
            setTextColor(ContextCompat.getColorStateList(context, R.color.text_color_dialog_login_page_biometric_login_enable_button_selector))
            this.isEnabled = isEnabled
        }
    }

    fun setBiometricLoginRegistrationPromptActionListener(listener: ActionListener?) {
        this.listener = listener
    }

    // -------------------------------------------------------------------------
    // Callback Interface
    // -------------------------------------------------------------------------

    interface ActionListener {

        fun onAgreementClicked()

        fun onConfirmButtonClicked()
    }
}
