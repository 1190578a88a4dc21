/*
 * Shows a modal prompt that asks the user to turn on biometric login, with an agreement checkbox
 * that gates the "enable now" button. Checking the box, or tapping its label text, restyles the
 * button and enables it. Taps on the highlighted span, "enable now" and "enable later" go to one
 * listener that the public setter installs. Until a listener is set, those taps do nothing. The
 * overridden show and dismiss skip their work when the base context is an activity that is
 * finishing or destroyed.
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
import app.binding.DialogLoginPageBiometricLoginEnablePromptBinding
import app.chart.SpanHelper
import androidx.core.content.ContextCompat
import com.dorravio.android.talrotia.R

class BiometricLoginDialog(context: Context) : Dialog(context, R.style.LoginOrLogoutDialog) {

    /**
     * Inflated without a parent from the dialog's context, then installed as the content view in
     * init.
     */
    private val binding = DialogLoginPageBiometricLoginEnablePromptBinding.inflate(
        LayoutInflater.from(context)
    )

    /**
     * Stays null until the setter is called, and each click handler uses a safe call, so clicks
     * made earlier are dropped.
     */
    private var actionListener: BiometricLoginPromptListener? = null


    init {
        setContentView(binding.root)

        binding.cbAgreement.setOnCheckedChangeListener(::updateEnableButtonOnCheck)
        // performClick on the checkbox toggles it and fires the checked-change listener, so
        // tapping the text also updates the button.
        binding.tvAgreement.setOnClickListener(::onAgreementTextClick)

        val text = context.getString(R.string.prompt_dialog_bio_auth_enable_checkbox)
        val highlightText = context.getString(R.string.prompt_dialog_bio_auth_enable_checkbox_spannable)
        with(SpanHelper) {
            binding.tvAgreement.updateSpan(
                text,
                highlightText,
                ::onAgreementSpanClick
            )
        }

        val btnEnableNow = binding.btnEnableNow

        // The button starts disabled and becomes enabled only when the checkbox reports a checked
        // change.
        applyEnableButtonStyle(btnEnableNow, false)

        binding.btnEnableNow.setOnClickListener(::onEnableNowClick)
        binding.btnEnableLater.setOnClickListener(::onEnableLaterClick)

        // Window setup runs inside runCatching, so a failure only prints a stack trace and the
        // dialog can still be shown with default window attributes.
        runCatching {
            window?.let {
                it.setBackgroundDrawableResource(android.R.color.transparent)
                it.attributes = it.attributes.apply {
                    // The width is 80% of the screen, truncated: a 1080 px wide display gives 864
                    // px.
                    width = (context.resources.displayMetrics.widthPixels * 0.80).toInt()
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                    dimAmount = 0.60F
                }
            }
        }.onFailure(Throwable::printStackTrace)
    }

    private fun updateEnableButtonOnCheck(buttonView: CompoundButton, isChecked: Boolean) {
        applyEnableButtonStyle(binding.btnEnableNow, isChecked)
    }

    private fun onAgreementTextClick(view: View) {
        binding.cbAgreement.performClick()
    }

    private fun onAgreementSpanClick() {
        actionListener?.onAgreementClicked()
    }

    private fun onEnableNowClick(view: View) {
        actionListener?.onEnableNowClicked()
    }

    private fun onEnableLaterClick(view: View) {
        actionListener?.onEnableLaterClicked()
    }

    // Only shows while the hosting activity is still alive
    override fun show() {
        // Returning early keeps a dialog that is already visible from being shown again.
        if (isShowing) {
            return
        }
        // Any exception thrown here, for example by super.show, is swallowed silently and, unlike
        // in init, is not printed.
        runCatching {
            // Passing a theme makes Dialog wrap the constructor's context in a
            // ContextThemeWrapper, so baseContext is the context passed in. If the cast or
            // baseContext yields null, nothing is shown.
            val contextWrapper = context as? ContextWrapper
            contextWrapper?.baseContext?.let { context ->
                if (context is Activity) {
                    if (!context.isFinishing && !context.isDestroyed) {
                        super.show()
                    }
                } else {
                    super.show()
                }
            }
        }
    }

    // Only dismisses while the hosting activity is still alive
    override fun dismiss() {
        // Only a visible dialog is dismissed, and the same activity-liveness checks as in show
        // apply before super.dismiss runs.
        if (isShowing) {
            runCatching {
                val contextWrapper = context as? ContextWrapper
                contextWrapper?.baseContext?.let { context ->
                    if (context is Activity) {
                        if (!context.isFinishing && !context.isDestroyed) {
                            super.dismiss()
                        }
                    } else {
                        super.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Both resources are color state lists, so the enabled flag set at the end is what picks the
     * tint and text color shown.
     */
    private fun applyEnableButtonStyle(button: Button, isEnabled: Boolean) {
        button.setBackgroundTintList(
            ContextCompat.getColorStateList(
                button.context,
                R.color.background_tint_dialog_login_page_biometric_login_enable_button_selector
            )
        )
        button.setTextColor(
            ContextCompat.getColorStateList(
                button.context,
                R.color.text_color_dialog_login_page_biometric_login_enable_button_selector
            )
        )
        button.setEnabled(isEnabled)
    }

    /**
     * Passing null detaches the current listener, and later clicks are then ignored.
     */
    fun setBiometricLoginRegistrationPromptActionListener(listener: BiometricLoginPromptListener?) {
        actionListener = listener
    }

    interface BiometricLoginPromptListener {
        fun onAgreementClicked()

        fun onEnableNowClicked()

        fun onEnableLaterClicked()
    }
}
