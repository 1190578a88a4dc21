/*
 * Function object that calls the wrapped owner producer each time and returns the owner it yields.
 */
package com.dorravio.android.talrotia.login.tfa.compose

import androidx.lifecycle.ViewModelStoreOwner

class ComposeTestDialogViewModelsDefault2(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
