/*
 * Supplies creation extras for view models, preferring a caller's override over the owner's
 * defaults.
 */
package com.dorravio.android.talrotia.login.tfa.compose

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ComposeTestDialogViewModelsDefault4(
    private val extrasProducer: (() -> CreationExtras)?,
    private val lazyOwner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val extrasOverride = extrasProducer?.invoke()
        // A non-null override returns early, so lazyOwner is not resolved.
        if (extrasOverride != null) return extrasOverride

        val owner = lazyOwner.value
        // An owner without a default factory yields the empty extras.
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
