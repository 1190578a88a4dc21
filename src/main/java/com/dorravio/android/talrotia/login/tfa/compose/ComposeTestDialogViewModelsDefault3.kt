/*
 * Returns the view model store of a lazily held owner, resolving the owner on the first call.
 */
package com.dorravio.android.talrotia.login.tfa.compose

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ComposeTestDialogViewModelsDefault3(
    private val lazyOwner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = lazyOwner.value.viewModelStore
}
