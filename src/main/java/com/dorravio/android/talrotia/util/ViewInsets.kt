package com.dorravio.android.talrotia.util

import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat

/**
 * Keeps this view's margins equal to the window insets of typeMask (keyboard, display cutout and system
 * bars by default); the extension form of [WindowInsetsUtil.setInsetForView].
 */
fun View.setInsetForView(
    typeMask: Int = (WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat
        .Type.systemBars()),
    block: ViewGroup.MarginLayoutParams.(Insets) -> Unit,
) = WindowInsetsUtil.setInsetForView(this, typeMask, block)
