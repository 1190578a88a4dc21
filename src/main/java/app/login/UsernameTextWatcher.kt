/*
 * Keeps the username field uppercase by rewriting its text after each edit and moving the cursor
 * to the end.
 */
package app.login

import android.text.Editable
import android.text.TextWatcher
import app.binding.LoginBinding
import java.util.Locale

class UsernameTextWatcher(private val binding: LoginBinding): TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty() || binding.usernameEditText.text.isNullOrEmpty()) return
                // The setText call triggers this method again, but the new text equals its own
                // uppercase, so the rewrite stops after one pass. For example, "ab c" becomes
                // "ABC".
                if (binding.usernameEditText.text.toString() != s.toString().uppercase(Locale.ROOT)) {
                        binding.usernameEditText.setText(s.toString().replace(" ", "").uppercase(Locale.ROOT))
                        binding.usernameEditText.setSelection(binding.usernameEditText.text?.length ?: 0)
                }
        }
}
