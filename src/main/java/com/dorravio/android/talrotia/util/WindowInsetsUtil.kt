/*
 * Turns system bar, display cutout and keyboard insets into a view's own margins. setInsetForView
 * installs a listener, and on each insets pass the listener reads the chosen insets, lets the
 * caller's block adjust the margin layout params, and assigns them back so the view lays out
 * again.
 */
package com.dorravio.android.talrotia.util

import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object WindowInsetsUtil {
    fun applyInsetsToMargins(
        type: Int,
        block: ViewGroup.MarginLayoutParams.(Insets) -> Unit,
        view: View,
        windowInsets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        val insets = windowInsets.getInsets(type)
        (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
            block(insets)
            view.layoutParams = this
        }
        // Returning CONSUMED stops these insets from reaching child views.
        return WindowInsetsCompat.CONSUMED
    }

    @JvmStatic
    fun setInsetForView(
        view: View,
        typeMask: Int = (WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat
            .Type.systemBars()),
        block: ViewGroup.MarginLayoutParams.(Insets) -> Unit,
    ) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { targetView, windowInsets ->
            applyInsetsToMargins(typeMask, block, targetView, windowInsets)
        }
    }
}
