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

/**
 * Login screen view that forwards every button tap to actionListener. Its suspend setters switch
 * to Dispatchers.Main, so callers may invoke them from any dispatcher.
 */
class LoginView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
        ) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, View.OnLongClickListener {

        /**
         * Inflated with attachToParent = true, so the layout's views become children of this
         * FrameLayout.
         */
        private val binding = LoginBinding.inflate(LayoutInflater.from(context), this, true)
        var actionListener: ActionListener? = null

        companion object {
                @DrawableRes
                private val arrowDownDrawable : Int = R.drawable.ic_login_page_username_arrow_down

                @DrawableRes
                private val arrowUpDrawable : Int = R.drawable.ic_login_page_username_arrow_up

                /**
                 * LinkMovementMethod is what lets a ClickableSpan inside the text receive taps.
                 * Setting only the text would show the link without making it clickable.
                 */
                fun setTextWithLinks(textView: AppCompatTextView, spannableString: SpannableString) {
                        textView.text = spannableString
                        textView.movementMethod = LinkMovementMethod.getInstance()
                }
        }

        init {
                setupUsernameField()
                setupLoginIssueLink(context)

                binding.btnConnectionStatus.setOnClickListener(this@LoginView)
                binding.btnLogin.setOnClickListener(this@LoginView)
                binding.btnBiometricLogin.setOnClickListener(this@LoginView)
                binding.btnPasskeyLogin.setOnClickListener(this@LoginView)
                binding.btnResetPassword.setOnClickListener(this@LoginView)
                binding.btn2faDeviceAction.setOnClickListener(this@LoginView)
                binding.btnOpenAccount.setOnClickListener(this@LoginView)
                binding.btnDisclaimer.setOnClickListener(this@LoginView)
                binding.btnCancel.setOnClickListener(this@LoginView)
                binding.btnUserConnectionPreference.setOnClickListener(this@LoginView)
        }

        private fun setupUsernameField() {
                // The new filter is appended to the filters already on the field, such as any
                // length limit from the layout, rather than replacing them.
                val currentFilters = binding.etUsername.filters.toMutableList()
                currentFilters.add(UpperCaseNoSpaceFilter())
                binding.etUsername.filters = currentFilters.toTypedArray()
                // This replaces any inputType given in the layout.
                binding.etUsername.inputType = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                binding.etUsername.addTextChangedListener(UsernameTextWatcher(binding = binding))
        }

        private fun setupLoginIssueLink(context: Context) {
                val clickLoginProblemString = context.getString(R.string.login_problem_intro)
                val clickHereString = context.getString(R.string.click_here)
                try {
                        // indexOf returns -1 when the localized intro does not contain the "click
                        // here" phrase. In that case no link is built.
                        val clickHereStringStartingIndex = clickLoginProblemString.indexOf(clickHereString)
                        if (clickHereStringStartingIndex > -1) {
                                val clickableLink = object : ClickableSpan() {
                                        override fun onClick(view: View) {
                                                actionListener?.onLoginIssueButtonClicked()
                                        }
                                }
                                val spannableString = SpannableString(clickLoginProblemString)
                                // The span covers exactly the phrase. For example, a start of 10
                                // and a length of 10 gives the range [10, 20). EXCLUSIVE_EXCLUSIVE
                                // keeps text inserted at either edge outside the link.
                                spannableString.setSpan(clickableLink, clickHereStringStartingIndex, clickHereStringStartingIndex + clickHereString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                                // The text is applied in a later UI-thread pass, not during
                                // construction.
                                binding.tvLoginIssue.post {
                                        setTextWithLinks(binding.tvLoginIssue, spannableString)
                                }
                        } else {
                                throw Exception("Clickable String not found")
                        }
                } catch (th: Throwable) {
                        th.printStackTrace()
                }
        }

        suspend fun clearPassword() = withContext(Dispatchers.Main) {
                binding.etPassword.setText("")
        }

        /**
         * Only the input fields and login buttons are disabled. Cancel, reset password and the
         * other buttons stay usable.
         */
        suspend fun disableViews() = withContext(Dispatchers.Main) {
                binding.etUsername.isEnabled = false
                binding.etPassword.isEnabled = false
                binding.btnLogin.isEnabled = false
                binding.btnBiometricLogin.isEnabled = false
                binding.btnPasskeyLogin.isEnabled = false
        }

        private fun focusAndMoveCursorToEnd(editText: EditText) {
                editText.requestFocus()
                // A null text is treated as length 0, which puts the cursor at position 0.
                editText.setSelection(editText.text?.length ?: 0)
        }

        // focusTarget: 0 focuses the username field, 1 the password field
        suspend fun enableViews(focusTarget: Int) = withContext(Dispatchers.Main) {
                binding.etUsername.isEnabled = true
                binding.etPassword.isEnabled = true
                binding.btnLogin.isEnabled = true
                binding.btnBiometricLogin.isEnabled = true
                binding.btnPasskeyLogin.isEnabled = true

                // Any focusTarget other than 0 or 1 enables the views without moving focus.
                when (focusTarget) {
                        0 -> focusAndMoveCursorToEnd(binding.etUsername)
                        1 -> focusAndMoveCursorToEnd(binding.etPassword)
                }
        }

        /**
         * The result is truncated by toInt. For example, 36dp at density 2.0 gives 72px, and at
         * density 1.5 gives 54px.
         */
        private fun dpToPx(dp: Float, context: Context): Int {
                return TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        dp,
                        context.resources.displayMetrics
                ).toInt()
        }

        /**
         * The callback runs synchronously with the current field values.
         */
        fun getLoginInfo(callback: (username: String, password: String, rememberMe: Boolean) -> Unit) {
                callback(binding.etUsername.text.toString(), binding.etPassword.text.toString(), binding.cbRememberMe.isChecked)
        }

        /**
         * A stored username is filled in only when rememberMe is true. Otherwise focus goes to the
         * username field. The checkbox always ends up matching rememberMe.
         */
        suspend fun initUsername(username: String?, rememberMe: Boolean) = withContext(Dispatchers.Main) {
                if (username.isNullOrEmpty()) {
                        focusAndMoveCursorToEnd(binding.etUsername)
                } else if (rememberMe) {
                        binding.etUsername.setText(username)
                        focusAndMoveCursorToEnd(binding.etPassword)
                } else {
                        focusAndMoveCursorToEnd(binding.etUsername)
                }
                binding.cbRememberMe.isChecked = rememberMe
        }

        /**
         * The view is matched against the bound buttons. Unmatched views, or a null listener, do
         * nothing.
         */
        override fun onClick(view: View?) {
                if (view == binding.btnConnectionStatus) {
                        actionListener?.onConnectionStatusClicked()
                } else if (view == binding.btnLogin) {
                        actionListener?.onLoginButtonClicked(username = binding.etUsername.text.toString(), password = binding.etPassword.text.toString())
                } else if (view == binding.btnBiometricLogin) {
                        actionListener?.onBiometricLoginButtonClicked(username = binding.etUsername.text.toString(), password = binding.etPassword.text.toString())
                } else if (view == binding.btnPasskeyLogin) {
                        actionListener?.onPasskeyLoginButtonClicked(username = binding.etUsername.text.toString(), password = binding.etPassword.text.toString())
                } else if (view == binding.btnCancel) {
                        actionListener?.onCancelButtonClicked()
                } else if (view == binding.btnResetPassword) {
                        actionListener?.onResetPasswordButtonClicked()
                } else if (view == binding.btn2faDeviceAction) {
                        actionListener?.on2faDeviceActionButtonClicked()
                } else if (view == binding.btnOpenAccount) {
                        actionListener?.onOpenAccountButtonClicked()
                } else if (view == binding.btnDisclaimer) {
                        actionListener?.onDisclaimerButtonClicked()
                } else if (view == binding.btnUserConnectionPreference) {
                        actionListener?.onUserConnectionPreferenceClicked()
                }
        }

        /**
         * When there is no listener or the view is not matched, false is returned so the long
         * press is not consumed.
         */
        override fun onLongClick(view: View?): Boolean {
                if (view == binding.tvVersion) {
                        return actionListener?.onDebugVersionButtonLongClicked() ?: false
                } else if (view == binding.btnBiometricLogin) {
                        val username = binding.etUsername.text?.toString() ?: ""
                        return actionListener?.onDebugBiometricLoginButtonLongClicked(username) ?: false
                } else if (view == binding.btnUserConnectionPreference) {
                        return actionListener?.onDebugUserConnectionPreferenceLongClicked() ?: false
                }
                return false
        }

        suspend fun setDropdownButtonState(expanded: Boolean) = withContext(Dispatchers.Main) {
                binding.btnUsernameDropDown.setImageResource(if (expanded) arrowUpDrawable else arrowDownDrawable)
        }

        suspend fun setEnableBiometricLogin(enabled: Boolean) = withContext(Dispatchers.Main) {
                binding.btnBiometricLogin.visibility = if (enabled) VISIBLE else GONE
        }

        suspend fun setEnablePasskeyLogin(enabled: Boolean) = withContext(Dispatchers.Main) {
                binding.btnPasskeyLogin.visibility = if (enabled) VISIBLE else GONE
        }

        suspend fun setShowUsernameListDropdown(
                show: Boolean,
                action: (suspend (View) -> Unit)?
        ) = withContext(Dispatchers.Main) {
                // When shown, 36dp of right padding keeps typed text clear of the dropdown button.
                // When hidden, the right padding is set equal to the left padding.
                binding.etUsername.setPadding(
                        binding.etUsername.paddingLeft,
                        binding.etUsername.paddingTop,
                        if (show) dpToPx(36f, context) else binding.etUsername.paddingLeft,
                        binding.etUsername.paddingBottom
                )

                binding.btnUsernameDropDown.visibility = if (show) VISIBLE else GONE
                // The listener is replaced on every call. A null action makes taps do nothing.
                binding.btnUsernameDropDown.setOnClickListener { onDropdownClicked(action, binding, it) }
        }

        private fun onDropdownClicked(
                action: (suspend (View) -> Unit)?,
                binding: LoginBinding,
                view: View,
        ) {
                // Each tap starts a new scope that is not tied to this view's lifecycle. The
                // action receives the username field, not the tapped button.
                CoroutineScope(Dispatchers.Main).launch {
                        action?.invoke(binding.etUsername)
                }
        }

        suspend fun setUserConnectionPreference(preference: UserConnectionPreference) = withContext(Dispatchers.Main) {
                binding.tvUserConnectionPreference.text = preference.getDisplayString(context)
        }

        /**
         * Any previous password is cleared whenever the username is replaced. Focus moves to the
         * password field, which is now empty.
         */
        suspend fun setUsername(username: String) = withContext(Dispatchers.Main) {
                binding.etUsername.setText(username)
                binding.etPassword.setText("")
                binding.etPassword.requestFocus()
        }

        suspend fun setVersion(version: String) = withContext(Dispatchers.Main) {
                binding.tvVersion.text = version
        }

        /**
         * The debug long-click callbacks return whether the long press was consumed.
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
