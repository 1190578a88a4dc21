/*
 * Shows a modal prompt for turning on biometric login, in which the enable button stays disabled
 * until the agreement checkbox is ticked. Taps on the agreement span and on both buttons go to an
 * optional ActionListener that is set after construction. show and dismiss do nothing when the
 * dialog is already in that state or when the host Activity is finishing or destroyed.
 */
package app.biometric2

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import app.binding.BiometricLoginPromptDialogBinding
import com.dorravio.android.talrotia.R
import com.talrotia.library.android.util.SpanHelper

class BiometricEnableDialog(context: Context): Dialog(context, R.style.LoginOrLogoutDialog) {

    /**
     * Inflated with the dialog's context and set as the content in init, so every view lookup goes
     * through this binding.
     */
    private val binding = BiometricLoginPromptDialogBinding.inflate(LayoutInflater.from(context))

    /**
     * While this is null, every click event is dropped without notice.
     */
    private var listener: ActionListener? = null

    init {
        setContentView(binding.root)
        binding.agreementCheckBox.setOnCheckedChangeListener(::applyCheckChanged)
        // Tapping the agreement text toggles the checkbox through performClick, so
        // applyCheckChanged runs just as it does for a direct tap on the box.
        binding.tvAgreement.setOnClickListener(::onAgreementTextClick)
        with(binding.tvAgreement) {
            val prompt = context.getString(R.string.prompt_dialog_bio_auth_enable_checkbox)
            val spannable = context.getString(R.string.prompt_dialog_bio_auth_enable_checkbox_spannable)

            // SpanHelper gets both the full prompt and its spannable part, with
            // notifyAgreementClicked as the callback for that part.
            SpanHelper.updateSpan(this, prompt, spannable, ::notifyAgreementClicked)
        }
        with(binding.btnEnableNow) {
            // Starts disabled to match the unchecked box.
            styleEnableButton(this, false)
            setOnClickListener(::notifyEnableNowClicked)
        }
        with(binding.enableLaterButton) {
            setOnClickListener(::notifyEnableLaterClicked)
        }
        // A failure while setting up the window is printed and skipped, so construction still
        // completes.
        runCatching {
            window?.run {
                setBackgroundDrawableResource(android.R.color.transparent)
                with(attributes) {
                    // The width is 80% of the screen width, so a 1080 px screen gives 864 px.
                    width = (context.resources.displayMetrics.widthPixels * 0.80).toInt()
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                    dimAmount = 0.6f
                    // The edited values reach the window only when the attributes are assigned
                    // back.
                    attributes = this
                }
            }
        }.onFailure(Throwable::printStackTrace)
    }

    private fun applyCheckChanged(button: CompoundButton?, isChecked: Boolean) {
        styleEnableButton(binding.btnEnableNow, isChecked)
    }

    private fun onAgreementTextClick(view: View?) {
        binding.agreementCheckBox.performClick()
    }

    private fun notifyAgreementClicked() {
        listener?.onAgreementClicked()
    }

    private fun notifyEnableNowClicked(view: View?) {
        listener?.onEnableNowClicked()
    }

    private fun notifyEnableLaterClicked(view: View?) {
        listener?.onEnableLaterClicked()
    }

    private fun styleEnableButton(button: Button, enable: Boolean) {
        with(button) {
            // Both colours are selector lists, so the enabled and disabled looks follow from
            // isEnabled below.
            backgroundTintList = ContextCompat.getColorStateList(context, R.color.background_tint_dialog_login_page_biometric_login_enable_button_selector)
            setTextColor(ContextCompat.getColorStateList(context, R.color.text_color_dialog_login_page_biometric_login_enable_button_selector))
            isEnabled = enable
        }
    }

    override fun dismiss() {
        if (!isShowing) {
            return
        }
        runCatching {
            // The Elvis return exits dismiss entirely if the context is not a ContextWrapper or
            // has no base, and the dialog then stays on screen.
            val baseContext = (context as? ContextWrapper)?.baseContext ?: return
            if (baseContext is Activity) {
                // Skips a finishing or destroyed Activity, and runCatching discards any exception
                // that super.dismiss throws.
                if (baseContext.isFinishing || baseContext.isDestroyed) {
                    return
                }
            }
            super.dismiss()
        }
    }

    /**
     * Replaces any earlier listener, and null detaches it.
     */
    fun setBiometricLoginRegistrationPromptActionListener(listener: ActionListener?) {
        this.listener = listener
    }

    override fun show() {
        if (isShowing) {
            return
        }
        runCatching {
            // Mirrors dismiss: no base context, or a finishing or destroyed Activity, means the
            // dialog is not shown, and exceptions are discarded.
            val baseContext = (context as? ContextWrapper)?.baseContext ?: return
            if (baseContext is Activity) {
                if (baseContext.isFinishing || baseContext.isDestroyed) {
                    return
                }
            }
            super.show()
        }
    }

    interface ActionListener {

        fun onAgreementClicked()

        fun onEnableNowClicked()

        fun onEnableLaterClicked()
    }
}
