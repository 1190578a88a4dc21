/*
 * A radio button for a bottom navigation bar whose button drawable swaps between an on image and
 * an off image by checked state. Each setState overload builds the two images: one draws them with
 * RadioStateDrawable from an icon and label, and the other loads them from drawable resources.
 * Both then hand the images to a shared routine that builds a StateListDrawable and installs it as
 * the button drawable.
 */
package com.dorravio.android.talrotia.navigation

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import com.dorravio.android.talrotia.R
import com.talrotia.library.components.RadioStateDrawable

@Keep
class BsNavigationBarItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatRadioButton(context, attrs, defStyleAttr) {
    private fun setStateImageDrawables(onDrawable: Drawable?, offDrawable: Drawable?) {

        val drawable = StateListDrawable()

        val highlightDrawable = ContextCompat.getDrawable(getContext(), R.drawable.com_talrotia_bottom_bar_highlight)

        // StateListDrawable uses the first row that matches, in the order rows are added. So this
        // unchecked, unfocused-window row is tried before the pressed and focused pairs, and the
        // plain checked and unchecked rows catch the rest.
        drawable.addState(intArrayOf(-android.R.attr.state_checked, -android.R.attr.state_window_focused), offDrawable)

        drawable.addState(intArrayOf(android.R.attr.state_checked, android.R.attr.state_pressed), onDrawable)
        drawable.addState(intArrayOf(-android.R.attr.state_checked, android.R.attr.state_pressed), offDrawable)

        drawable.addState(intArrayOf(android.R.attr.state_checked, android.R.attr.state_focused), onDrawable)
        drawable.addState(intArrayOf(-android.R.attr.state_checked, android.R.attr.state_focused), offDrawable)

        drawable.addState(intArrayOf(android.R.attr.state_checked), onDrawable)
        drawable.addState(intArrayOf(-android.R.attr.state_checked), offDrawable)

        // An empty state set matches any state, and since it is added last it applies only when no
        // earlier row matched.
        drawable.addState(intArrayOf(), highlightDrawable)
        buttonDrawable = drawable
    }

    fun setState(iconWidth: Int, labelRes: Int, iconRes: Int, offState: Int, onState: Int) {
        // The same icon, label and width are drawn in both images, which differ only in their on
        // flag and state value.
        val offDrawable: Drawable = RadioStateDrawable(getContext(), iconWidth, labelRes, iconRes, false, offState)

        val onDrawable: Drawable = RadioStateDrawable(getContext(), iconWidth, labelRes, iconRes, true, onState)
        setStateImageDrawables(onDrawable, offDrawable)
    }

    fun setState(onId: Int, offId: Int) {
        // getDrawable may return null for either id, and that null is stored as the drawable for
        // its states.
        val offDrawable: Drawable? = ContextCompat.getDrawable(getContext(), offId)
        val onDrawable: Drawable? = ContextCompat.getDrawable(getContext(), onId)
        setStateImageDrawables(onDrawable, offDrawable)
    }

    init {
        // Centers the button content horizontally and pins it to the bottom.
        gravity = Gravity.CENTER or Gravity.BOTTOM
    }
}
