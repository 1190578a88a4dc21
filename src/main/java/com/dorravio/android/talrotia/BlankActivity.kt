/*
 * An activity whose only content is an empty FrameLayout, so it shows nothing.
 */
package com.dorravio.android.talrotia

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout

class BlankActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
    }
}
