/*
 * A radio button used as a tab bar item whose button drawable switches between an on image and an
 * off image by checked state. Either setState overload builds the two images: one from resources
 * through RadioStateDrawable, the other from two drawable ids. setStateImageDrawables then wraps
 * both images in a StateListDrawable.
 */
package com.talrotia.library.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import com.dorravio.android.talrotia.R

@Keep
class TabBarButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatRadioButton(context, attrs, defStyleAttr) {
    init {
        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    }

    private fun setStateImageDrawables(onDrawable: Drawable?, offDrawable: Drawable?) {
        // StateListDrawable uses the first entry whose states all match, so the order of the
        // addState calls below decides which image shows when several entries fit. For example, a
        // checked and pressed button matches the checked-and-pressed entry before the plain
        // checked one.
        val states = StateListDrawable()
        val highlightedTabBarDrawable =
            ContextCompat.getDrawable(context, R.drawable.com_talrotia_bottom_bar_highlight)
        //not checked & window not focused
        states.addState(
            intArrayOf(-android.R.attr.state_checked, -android.R.attr.state_window_focused),
            offDrawable
        )
        //checked & pressed
        states.addState(
            intArrayOf(android.R.attr.state_checked, android.R.attr.state_pressed),
            onDrawable
        )
        //not checked & pressed
        states.addState(
            intArrayOf(-android.R.attr.state_checked, android.R.attr.state_pressed),
            offDrawable
        )
        //checked & focused
        states.addState(
            intArrayOf(android.R.attr.state_checked, android.R.attr.state_focused),
            onDrawable
        )
        //not checked & focused
        states.addState(
            intArrayOf(-android.R.attr.state_checked, android.R.attr.state_focused), offDrawable
        )
        //checked
        states.addState(intArrayOf(android.R.attr.state_checked), onDrawable)
        //not checked
        states.addState(intArrayOf(-android.R.attr.state_checked), offDrawable)
        //default
        states.addState(intArrayOf(), highlightedTabBarDrawable)
        // Setting the list as buttonDrawable replaces the radio circle with these images.
        buttonDrawable = states
    }

    /**
     * Both images get the same icon, label and width; only the checked flag and the onState or
     * offState value differ.
     */
    fun setState(
        iconWidth: Int, labelRes: Int,
        iconRes: Int, offState: Int, onState: Int
    ) = setStateImageDrawables(
        RadioStateDrawable(context, iconWidth, labelRes, iconRes, /* checked = */ true, onState),
        RadioStateDrawable(context, iconWidth, labelRes, iconRes, /* checked = */ false, offState)
    )

    fun setState(@DrawableRes onId: Int, @DrawableRes offId: Int) = setStateImageDrawables(
        ContextCompat.getDrawable(context, onId),
        ContextCompat.getDrawable(context, offId)
    )
}
