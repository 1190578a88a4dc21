/*
 * Builds a login form from an inflated LoginBinding and turns taps on its child views into calls
 * on a caller-supplied LoginActionListener. The init block wires the username input rules, the
 * clickable login-issue link and the click handlers, so the view works as soon as it is
 * constructed. The public suspend setters each switch to Dispatchers.Main before touching widgets,
 * so callers may invoke them from any coroutine context. Credentials are never kept in fields;
 * they are read from the edit texts at the moment a button is clicked or getLoginInfo is called.
 */
package app.login2

import android.content.Context
import android.text.Editable
import android.text.Spanned
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.text.InputType
import androidx.appcompat.widget.AppCompatTextView
import com.dorravio.android.talrotia.R
import app.binding.LoginBinding
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class LoginView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, View.OnLongClickListener {
    /**
     * Inflated with attachToParent true, so the layout's views become children of this FrameLayout
     * and every widget reference in the class goes through this binding.
     */
    private val binding: LoginBinding =
        LoginBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Nullable and assigned after construction; until it is set, every click handler does nothing
     * and every long-click handler reports false.
     */
    var actionListener: LoginActionListener? = null

    init {
        setupUsernameField()
        setupLoginIssueLink(context)

        binding.connectionStatusText.setOnClickListener(this)
        binding.loginButton.setOnClickListener(this)
        binding.btnBiometricLogin.setOnClickListener(this)
        binding.resetPwText.setOnClickListener(this)
        binding.deviceActionLayout.setOnClickListener(this)
        binding.openAccountText.setOnClickListener(this)
        binding.disclaimerLayout.setOnClickListener(this)
        binding.cancelButton.setOnClickListener(this)
        binding.spinnerLayout.setOnClickListener(this)
    }

    /**
     * Keeps the filters already declared on the field and adds the uppercase filter after them,
     * rather than replacing them.
     */
    private fun setupUsernameField() {
        val oriFilters = binding.etUsername.filters
        val newFilters = oriFilters.toMutableList()
        newFilters.add(UpperCaseNoSpaceFilter())
        binding.etUsername.filters = newFilters.toTypedArray()

        binding.etUsername.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS

        // The watcher is a second pass after the filter and the CAP_CHARACTERS keyboard flag,
        // catching text that arrives without being uppercased.
        binding.etUsername.addTextChangedListener(UsernameTextWatcher(binding))
    }

    /**
     * Makes only the part of the intro string that matches the click_here text tappable; a tap
     * there goes to onLoginIssueButtonClicked.
     */
    private fun setupLoginIssueLink(context: Context) {
        val string = context.getString(R.string.login_problem_intro)
        val clickableString = context.getString(R.string.click_here)
        try {
            val strDrawnPosition = string.indexOf(clickableString)
            // When the intro does not contain the clickable text, the exception below is caught
            // and printed, and the text view keeps whatever text its layout gave it.
            if (strDrawnPosition > -1) {
                val clickableSpan: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(view: View) {
                        actionListener?.onLoginIssueButtonClicked()
                    }
                }

                val spannableString = SpannableString(string)
                // The span covers exactly the matched substring; for example, a match at index 20
                // with a 10-character link text spans 20 up to 30, with 30 excluded.
                val end = strDrawnPosition + clickableString.length
                spannableString.setSpan(
                    clickableSpan,
                    strDrawnPosition,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Posted to the text view's queue, so the text and movement method are applied on
                // the UI thread after the current pass.
                binding.loginIssueText.post {
                    setLinkText(
                        binding.loginIssueText,
                        spannableString
                    )
                }
            } else {
                throw Exception("Clickable String not found")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun setLinkText(text: AppCompatTextView, spannableString: SpannableString?) {
        text.text = spannableString
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; without it the span
        // is drawn but never clicked.
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun focusAndMoveCursorToEnd(editTextView: EditText) {
        editTextView.requestFocus()
        // Falls back to position 0 when the field's text is null.
        editTextView.setSelection(
            editTextView.text?.length ?:0
        )
    }

    /**
     * Converts density-independent pixels to whole pixels by truncation; for example, 36dp at
     * density 2.0 gives 72, and at 1.5 gives 54.
     */
    private fun dpToPx(dp: Float, context: Context): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        ).toInt()
    }

    /**
     * Launches the action in a new Main-dispatcher scope and passes the username field, not the
     * tapped view, as the action's argument. A null action does nothing.
     */
    private fun launchDropdownAction(
        action: (suspend (View) -> Unit)?,
        binding: LoginBinding,
        view: View
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            action?.invoke(binding.etUsername)
        }
    }

    // ----- Public methods ----- //
    suspend fun clearPassword() {
        withContext(Dispatchers.Main) {
            binding.etPassword.setText("")
        }
    }

    suspend fun disableViews() {
        withContext(Dispatchers.Main) {
            binding.etUsername.isEnabled = false
            binding.etPassword.isEnabled = false
            binding.loginButton.isEnabled = false
            binding.btnBiometricLogin.isEnabled = false
        }
    }

    /**
     * focusTarget 0 focuses the username field and 1 the password field, each with the cursor at
     * the end; any other value re-enables the views without moving focus.
     */
    suspend fun enableViews(focusTarget: Int) {
        withContext(Dispatchers.Main) {
            binding.etUsername.isEnabled = true
            binding.etPassword.isEnabled = true
            binding.loginButton.isEnabled = true
            binding.btnBiometricLogin.isEnabled = true

            when (focusTarget) {
                0 -> focusAndMoveCursorToEnd(binding.etUsername)
                1 -> focusAndMoveCursorToEnd(binding.etPassword)
            }
        }
    }

    /**
     * Runs the callback synchronously with the current field contents and switch state; it does
     * not switch threads, so the caller must already be on the UI thread.
     */
    fun getLoginInfo(callback: (username: String, password: String, remember: Boolean) -> Unit) {
        return callback(binding.etUsername.text.toString(), binding.etPassword.text.toString(), binding.rememberSwitch.isChecked)
    }

    suspend fun initUsername(username: String?, remember: Boolean) {
        withContext(Dispatchers.Main) {
            // A stored username is written into the field only when remember is true, and focus
            // then moves to the password. An empty or null name, or remember being false, leaves
            // the field as it is and focuses it.
            if (!username.isNullOrEmpty()) {
                if (remember) {
                    binding.etUsername.setText(username)
                    focusAndMoveCursorToEnd(binding.etPassword)
                } else {
                    focusAndMoveCursorToEnd(binding.etUsername)
                }
            } else {
                focusAndMoveCursorToEnd(binding.etUsername)
            }
            // Applied in every branch, so the switch always reflects the remember flag passed in.
            binding.rememberSwitch.isChecked = remember
        }
    }

    override fun onClick(view: View) {
        // Matches by view identity against the binding's widgets; views not listed here fall
        // through silently.
        when (view) {
            binding.connectionStatusText -> {
                actionListener?.onConnectionStatusClicked()
            }

            binding.loginButton -> {
                // Both login paths read the current username and password text at tap time, and
                // both pass empty strings when the fields are blank.
                actionListener?.onLoginButtonClicked(
                    binding.etUsername.text.toString(),
                    binding.etPassword.text.toString()
                )
            }

            binding.btnBiometricLogin -> {
                actionListener?.onBiometricLoginButtonClicked(
                    binding.etUsername.text.toString(),
                    binding.etPassword.text.toString()
                )
            }

            binding.cancelButton -> {
                actionListener?.onCancelButtonClicked()
            }

            binding.resetPwText -> {
                actionListener?.onResetPasswordButtonClicked()
            }

            binding.deviceActionLayout -> {
                actionListener?.on2faDeviceActionButtonClicked()
            }

            binding.openAccountText -> {
                actionListener?.onOpenAccountButtonClicked()
            }

            binding.disclaimerLayout -> {
                actionListener?.onDisclaimerButtonClicked()
            }

            binding.spinnerLayout -> {
                actionListener?.onUserConnectionPreferenceClicked()
            }
        }
    }

    override fun onLongClick(view: View): Boolean {
        // Each branch returns the listener's answer about whether the long click was consumed, or
        // false when no listener is set.
        when (view) {
            binding.versionText -> {
                return actionListener?.onDebugVersionButtonLongClicked() ?: false
            }

            binding.btnBiometricLogin -> {
                // A null editable becomes an empty username before being passed on.
                return actionListener?.onDebugBiometricLoginButtonLongClicked(binding.etUsername.text?.toString() ?: "") ?: false
            }

            binding.spinnerLayout -> {
                return actionListener?.onDebugUserConnectionPreferenceLongClicked() ?: false
            }

            else -> {
                return false
            }
        }
    }

    suspend fun setDropdownButtonState(isExpanded: Boolean) {
        withContext(Dispatchers.Main) {
            binding.btnUsernameDropDown.setImageResource(if (isExpanded) arrowUpRes else arrowDownRes)
        }
    }

    suspend fun setEnableBiometricLogin(enabled: Boolean) {
        withContext(Dispatchers.Main) {
            binding.btnBiometricLogin.visibility = if (enabled) VISIBLE else GONE
        }
    }

    /**
     * When shown, the right padding becomes 36dp so typed text does not run under the dropdown
     * button; when hidden, the right padding is set equal to the left padding. The click listener
     * is replaced on every call, so only the latest dropdownAction is used.
     */
    suspend fun setShowUsernameListDropdown(show: Boolean, dropdownAction: (suspend (View)->Unit)?) {
        withContext(Dispatchers.Main) {
            binding.etUsername.setPadding(
                binding.etUsername.paddingLeft,
                binding.etUsername.paddingTop,
                if (show) dpToPx(36f, context) else binding.etUsername.paddingLeft,
                binding.etUsername.paddingBottom
            )
            binding.btnUsernameDropDown.visibility = if (show) VISIBLE else GONE
            binding.btnUsernameDropDown.setOnClickListener{view -> launchDropdownAction(dropdownAction, binding, view)}
        }
    }

    suspend fun setUserConnectionPreference(preference: UserConnectionPreference) {
        withContext(Dispatchers.Main) {
            binding.spinnerText.text = preference.getDisplayString(context)
        }
    }

    /**
     * Fills in the username, clears the password and returns requestFocus's result, which is true
     * when the password field actually took focus.
     */
    suspend fun setUsername(username: String?): Boolean {
        return withContext(Dispatchers.Main) {
            binding.etUsername.setText(username)
            binding.etPassword.setText("")
            binding.etPassword.requestFocus()
        }
    }

    suspend fun setVersion(version: String?) {
        withContext(Dispatchers.Main) {
            binding.versionText.text = version
        }
    }

    /**
     * Callbacks for the form's taps; the three Debug methods serve long clicks, and their Boolean
     * result reports whether the event was consumed.
     */
    interface LoginActionListener {
        fun onUserConnectionPreferenceClicked()
        fun onConnectionStatusClicked()

        fun onLoginIssueButtonClicked()
        fun onLoginButtonClicked(username: String, password: String)
        fun onBiometricLoginButtonClicked(username: String, password: String)
        fun onCancelButtonClicked()

        fun onResetPasswordButtonClicked()
        fun on2faDeviceActionButtonClicked()
        fun onOpenAccountButtonClicked()
        fun onDisclaimerButtonClicked()

        fun onDebugVersionButtonLongClicked(): Boolean
        fun onDebugBiometricLoginButtonLongClicked(username: String): Boolean
        fun onDebugUserConnectionPreferenceLongClicked(): Boolean
    }

    /**
     * Holds the binding so it can rewrite the username field from inside its own text-change
     * callback.
     */
    private class UsernameTextWatcher(private val binding: LoginBinding) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // Rewrites only when the text differs from its uppercase form, so text that is already
            // uppercase is left as it is. For example, "ab c" becomes "ABC"; the setText call
            // fires this watcher again, but "ABC" equals its uppercase form, so the second pass
            // stops.
            if (!s.isNullOrEmpty() && !binding.etUsername.text.isNullOrEmpty() && binding.etUsername.text.toString() != s.toString().uppercase(
                    Locale.ROOT
                )
            ) {
                binding.etUsername.setText(
                    s.toString().replace(" ", "").uppercase(Locale.ROOT)
                )
                // move cursor to end
                binding.etUsername.setSelection(binding.etUsername.text?.length ?: 0)
            }
        }
    }

    companion object {
        /**
         * Drawable resource ids that setDropdownButtonState swaps between: the down arrow shows
         * when the list is collapsed and the up arrow when it is expanded.
         */
        private val arrowDownRes = R.drawable.ic_login_page_username_arrow_down
        private val arrowUpRes = R.drawable.ic_login_page_username_arrow_up
    }
}
