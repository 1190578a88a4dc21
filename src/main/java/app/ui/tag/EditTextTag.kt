/*
 * Pairs an optional next EditText with a flag for decimal input.
 */
package app.ui.tag

import android.widget.EditText

data class EditTextTag(
    val next: EditText?,
    val hasDecimal: Boolean = false,
)
