/*
 * Colours and drawable resources for the content area of a setting in the popup.
 */
package ui.popup.style

import android.content.res.ColorStateList
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * The checkbox drawable, checkbox tint and radio button drawable are nullable.
 */
data class TiConfigurationPopupSettingContentStyle(
        @ColorInt
        val titleColor: Int,
        @ColorInt
        val textColor: Int,
        @ColorInt
        val backgroundColor: Int,
        @ColorInt
        val editTextBackgroundColor: Int,
        @DrawableRes
        val checkBoxDrawable: Int?,
        val checkBoxTint: ColorStateList?,
        @DrawableRes
        val radioButtonDrawable: Int?
)
