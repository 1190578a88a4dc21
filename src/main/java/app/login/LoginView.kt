/*
 * A FrameLayout login screen that inflates its own layout, wires its buttons and text views to
 * itself as click listener, and passes each click on to an optional ActionListener. Login,
 * biometric and passkey clicks also pass the current username and password text. Callers drive the
 * screen through suspend setters that each switch to Dispatchers.Main before touching views, so
 * they can be called from any coroutine. The username field gets an extra input filter and a
 * UsernameTextWatcher, and the login-problem text gets a clickable span that also reports to the
 * listener.
 */
package app.login

import android.content.Context
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import app.binding.LoginBinding
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
        ) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, View.OnLongClickListener {

        /**
         * Inflated with attachToParent true, so the layout becomes this FrameLayout's child. It is
         * a property initializer, so it runs before the init block below, which needs the bound
         * views.
         */
        private val binding = LoginBinding.inflate(LayoutInflater.from(context), this, true)
        /**
         * This is the only way clicks leave the view. While it is null, every click does nothing
         * and every long click returns false.
         */
        var actionListener: ActionListener? = null

        companion object {
                /**
                 * Shown by setDropdownButtonState when the username list is collapsed;
                 * arrowUpDrawable is shown when it is expanded.
                 */
                @DrawableRes
                private val arrowDownDrawable : Int = R.drawable.ic_login_page_username_arrow_down

                @DrawableRes
                private val arrowUpDrawable : Int = R.drawable.ic_login_page_username_arrow_up

                /**
                 * The movement method is what routes taps to ClickableSpans. Without it the span
                 * is displayed but never receives onClick.
                 */
                fun setTextWithLinks(textView: AppCompatTextView, spannableString: SpannableString) {
                        textView.text = spannableString
                        textView.movementMethod = LinkMovementMethod.getInstance()
                }
        }

        /**
         * The setup calls run first, then this view is registered as the click listener for ten
         * views. onClick tells them apart by comparing the clicked view with each binding field.
         */
        init {
                setupUsernameField()
                setupLoginIssueLink(context)

                binding.connectionStatusText.setOnClickListener(this@LoginView)
                binding.loginButton.setOnClickListener(this@LoginView)
                binding.biometricLoginButton.setOnClickListener(this@LoginView)
                binding.passkeyLoginButton.setOnClickListener(this@LoginView)
                binding.resetPwText.setOnClickListener(this@LoginView)
                binding.deviceActionLayout.setOnClickListener(this@LoginView)
                binding.openAccountText.setOnClickListener(this@LoginView)
                binding.disclaimerLayout.setOnClickListener(this@LoginView)
                binding.cancelButton.setOnClickListener(this@LoginView)
                binding.spinnerLayout.setOnClickListener(this@LoginView)
        }

        private fun setupUsernameField() {
                // The new filter is appended, so any filters already on the field, such as ones
                // from the layout, stay in effect ahead of it.
                val currentFilters = binding.usernameEditText.filters.toMutableList()
                currentFilters.add(UpperCaseNoSpaceFilter())
                binding.usernameEditText.filters = currentFilters.toTypedArray()
                // Replaces any inputType from the layout and asks the keyboard for capital
                // letters.
                binding.usernameEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                binding.usernameEditText.addTextChangedListener(UsernameTextWatcher(binding = binding))
        }

        private fun setupLoginIssueLink(context: Context) {
                val clickLoginProblemString = context.getString(R.string.login_problem_intro)
                val clickHereString = context.getString(R.string.click_here)
                try {
                        // indexOf returns -1 when the click_here text is not a substring of the
                        // intro. For example, "Trouble? Click here" with "Click here" gives 9, so
                        // the span covers 9 to 19.
                        val clickHereStringStartingIndex = clickLoginProblemString.indexOf(clickHereString)
                        if (clickHereStringStartingIndex > -1) {
                                val clickableLink = object : ClickableSpan() {
                                        override fun onClick(view: View) {
                                                actionListener?.onLoginIssueButtonClicked()
                                        }
                                }
                                val spannableString = SpannableString(clickLoginProblemString)
                                // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the
                                // span is not made clickable.
                                spannableString.setSpan(clickableLink, clickHereStringStartingIndex, clickHereStringStartingIndex + clickHereString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                                // Setting the text is queued on the view's message queue rather
                                // than done during construction.
                                binding.loginIssueText.post {
                                        setTextWithLinks(binding.loginIssueText, spannableString)
                                }
                        } else {
                                // This is caught just below, so a missing substring only prints a
                                // stack trace and loginIssueText keeps whatever text it already
                                // has.
                                throw Exception("Clickable String not found")
                        }
                } catch (th: Throwable) {
                        th.printStackTrace()
                }
        }

        suspend fun clearPassword() = withContext(Dispatchers.Main) {
                binding.passwordEditText.setText("")
        }

        /**
         * Only the two fields and the three login buttons are disabled. Cancel, reset password and
         * the other clickable views stay active.
         */
        suspend fun disableViews() = withContext(Dispatchers.Main) {
                binding.usernameEditText.isEnabled = false
                binding.passwordEditText.isEnabled = false
                binding.loginButton.isEnabled = false
                binding.biometricLoginButton.isEnabled = false
                binding.passkeyLoginButton.isEnabled = false
        }

        private fun focusAndMoveCursorToEnd(editText: EditText) {
                editText.requestFocus()
                // Setting the selection to the text length puts the cursor after the last
                // character. Null text gives 0.
                editText.setSelection(editText.text?.length ?: 0)
        }

        // focusTarget: 0 focuses the username field, 1 the password field
        suspend fun enableViews(focusTarget: Int) = withContext(Dispatchers.Main) {
                binding.usernameEditText.isEnabled = true
                binding.passwordEditText.isEnabled = true
                binding.loginButton.isEnabled = true
                binding.biometricLoginButton.isEnabled = true
                binding.passkeyLoginButton.isEnabled = true

                // Any value other than 0 or 1 enables the views but leaves focus where it is.
                when (focusTarget) {
                        0 -> focusAndMoveCursorToEnd(binding.usernameEditText)
                        1 -> focusAndMoveCursorToEnd(binding.passwordEditText)
                }
        }

        /**
         * applyDimension multiplies dp by the screen density, and toInt truncates. For example,
         * 36dp at density 2.625 gives 94.5, which becomes 94px.
         */
        private fun dpToPx(dp: Float, context: Context): Int {
                return TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        dp,
                        context.resources.displayMetrics
                ).toInt()
        }

        /**
         * Reads the fields and invokes the callback synchronously on the caller's thread. Unlike
         * the suspend setters, it does not switch to Main.
         */
        fun getLoginInfo(callback: (username: String, password: String, rememberMe: Boolean) -> Unit) {
                callback(binding.usernameEditText.text.toString(), binding.passwordEditText.text.toString(), binding.rememberSwitch.isChecked)
        }

        /**
         * An empty or null name focuses the username field. A name with rememberMe true is filled
         * in and focus moves to the password. A name with rememberMe false is not filled in. In
         * every case the switch ends up set to rememberMe.
         */
        suspend fun initUsername(username: String?, rememberMe: Boolean) = withContext(Dispatchers.Main) {
                if (username.isNullOrEmpty()) {
                        focusAndMoveCursorToEnd(binding.usernameEditText)
                } else if (rememberMe) {
                        binding.usernameEditText.setText(username)
                        focusAndMoveCursorToEnd(binding.passwordEditText)
                } else {
                        focusAndMoveCursorToEnd(binding.usernameEditText)
                }
                binding.rememberSwitch.isChecked = rememberMe
        }

        /**
         * Views are matched by identity against the binding, and a view that matches none is
         * ignored. Text is read at click time, so disabled-state changes do not affect what is
         * sent.
         */
        override fun onClick(view: View?) {
                if (view == binding.connectionStatusText) {
                        actionListener?.onConnectionStatusClicked()
                } else if (view == binding.loginButton) {
                        actionListener?.onLoginButtonClicked(username = binding.usernameEditText.text.toString(), password = binding.passwordEditText.text.toString())
                } else if (view == binding.biometricLoginButton) {
                        actionListener?.onBiometricLoginButtonClicked(username = binding.usernameEditText.text.toString(), password = binding.passwordEditText.text.toString())
                } else if (view == binding.passkeyLoginButton) {
                        actionListener?.onPasskeyLoginButtonClicked(username = binding.usernameEditText.text.toString(), password = binding.passwordEditText.text.toString())
                } else if (view == binding.cancelButton) {
                        actionListener?.onCancelButtonClicked()
                } else if (view == binding.resetPwText) {
                        actionListener?.onResetPasswordButtonClicked()
                } else if (view == binding.deviceActionLayout) {
                        actionListener?.on2faDeviceActionButtonClicked()
                } else if (view == binding.openAccountText) {
                        actionListener?.onOpenAccountButtonClicked()
                } else if (view == binding.disclaimerLayout) {
                        actionListener?.onDisclaimerButtonClicked()
                } else if (view == binding.spinnerLayout) {
                        actionListener?.onUserConnectionPreferenceClicked()
                }
        }

        /**
         * The listener's Boolean tells Android whether the long click was consumed. Any view other
         * than the three listed, or a null listener, returns false.
         */
        override fun onLongClick(view: View?): Boolean {
                if (view == binding.versionText) {
                        return actionListener?.onDebugVersionButtonLongClicked() ?: false
                } else if (view == binding.biometricLoginButton) {
                        // Only the username is passed here; a null text becomes an empty string.
                        val username = binding.usernameEditText.text?.toString() ?: ""
                        return actionListener?.onDebugBiometricLoginButtonLongClicked(username) ?: false
                } else if (view == binding.spinnerLayout) {
                        return actionListener?.onDebugUserConnectionPreferenceLongClicked() ?: false
                }
                return false
        }

        suspend fun setDropdownButtonState(expanded: Boolean) = withContext(Dispatchers.Main) {
                binding.usernameDropDown.setImageResource(if (expanded) arrowUpDrawable else arrowDownDrawable)
        }

        suspend fun setEnableBiometricLogin(enabled: Boolean) = withContext(Dispatchers.Main) {
                // GONE removes the button from the layout, so neighbouring views close the gap,
                // unlike INVISIBLE.
                binding.biometricLoginButton.visibility = if (enabled) VISIBLE else GONE
        }

        suspend fun setEnablePasskeyLogin(enabled: Boolean) = withContext(Dispatchers.Main) {
                binding.passkeyLoginButton.visibility = if (enabled) VISIBLE else GONE
        }

        suspend fun setShowUsernameListDropdown(
                show: Boolean,
                action: (suspend (View) -> Unit)?
        ) = withContext(Dispatchers.Main) {
                // When shown, the right padding becomes 36dp so the text does not run under the
                // dropdown icon. When hidden, the right padding is set equal to the left one; for
                // example, a left padding of 16px gives a right padding of 16px.
                binding.usernameEditText.setPadding(
                        binding.usernameEditText.paddingLeft,
                        binding.usernameEditText.paddingTop,
                        if (show) dpToPx(36f, context) else binding.usernameEditText.paddingLeft,
                        binding.usernameEditText.paddingBottom
                )

                binding.usernameDropDown.visibility = if (show) VISIBLE else GONE
                // The click listener is replaced on every call, even when the icon is hidden. A
                // null action gives a listener whose coroutine does nothing.
                binding.usernameDropDown.setOnClickListener { onDropdownClicked(action, binding, it) }
        }

        private fun onDropdownClicked(
                action: (suspend (View) -> Unit)?,
                binding: LoginBinding,
                view: View,
        ) {
                // A coroutine on Main lets the suspend action run from a plain click callback. The
                // action receives the username field, not the clicked icon.
                CoroutineScope(Dispatchers.Main).launch {
                        action?.invoke(binding.usernameEditText)
                }
        }

        suspend fun setUserConnectionPreference(preference: UserConnectionPreference) = withContext(Dispatchers.Main) {
                // The shown label comes from the preference's getDisplayString with this view's
                // context.
                binding.spinnerText.text = preference.getDisplayString(context)
        }

        /**
         * Clears the password and focuses it. Unlike initUsername, this does not move the password
         * cursor to the end explicitly.
         */
        suspend fun setUsername(username: String) = withContext(Dispatchers.Main) {
                binding.usernameEditText.setText(username)
                binding.passwordEditText.setText("")
                binding.passwordEditText.requestFocus()
        }

        suspend fun setVersion(version: String) = withContext(Dispatchers.Main) {
                binding.versionText.text = version
        }

        /**
         * Each click handler matches one bound view. The three Boolean methods answer long clicks,
         * and returning true marks the long click as consumed.
         */
        interface ActionListener {
                fun onBiometricLoginButtonClicked(username: String, password: String)
                fun onPasskeyLoginButtonClicked(username: String, password: String)
                fun onCancelButtonClicked()
                fun onConnectionStatusClicked()
                fun onDebugBiometricLoginButtonLongClicked(username: String): Boolean
                fun onDebugUserConnectionPreferenceLongClicked(): Boolean
                fun onDebugVersionButtonLongClicked(): Boolean
                fun onDisclaimerButtonClicked()
                fun on2faDeviceActionButtonClicked()
                fun onLoginButtonClicked(username: String, password: String)
                fun onLoginIssueButtonClicked()
                fun onOpenAccountButtonClicked()
                fun onResetPasswordButtonClicked()
                fun onUserConnectionPreferenceClicked()
        }
}
