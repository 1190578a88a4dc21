/*
 * Colors for the setting content area; the checkbox drawable, its tint and the radio button
 * drawable may be null.
 */
package app.style

import android.content.res.ColorStateList

data class TiConfigurationPopupSettingContentStyle(
        val titleColor: Int,
        val textColor: Int,
        val backgroundColor: Int,
        val editTextBackgroundColor: Int,
        val checkBoxDrawable: Int?,
        val checkBoxTint: ColorStateList?,
        val radioButtonDrawable: Int?
)
