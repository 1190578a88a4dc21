/*
 * Picks the view model factory: the owner's default factory when the owner provides one, otherwise
 * the fragment's default factory.
 */
package com.dorravio.android.talrotia.login.tfa.compose

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ComposeTestDialogViewModelsDefault5(
    private val fragment: Fragment,
    private val lazyOwner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // An owner that does not implement HasDefaultViewModelProviderFactory casts to null, so
        // the fragment's factory is returned.
        val owner = lazyOwner.value
        val factoryFromOwner = (owner as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelProviderFactory
        return factoryFromOwner ?: fragment.defaultViewModelProviderFactory
    }
}
