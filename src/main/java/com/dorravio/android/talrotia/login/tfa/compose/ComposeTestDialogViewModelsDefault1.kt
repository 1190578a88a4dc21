/*
 * Function object that returns the fragment it holds, for use as a view model owner producer.
 */
package com.dorravio.android.talrotia.login.tfa.compose

import androidx.fragment.app.Fragment

class ComposeTestDialogViewModelsDefault1(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
