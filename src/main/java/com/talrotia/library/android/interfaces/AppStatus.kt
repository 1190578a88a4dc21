/*
 * Contract for app-level status hooks: version and company checks that report completion through a
 * callback, exit, error handling for up to three fragments, and foreground and background queries.
 */
package com.talrotia.library.android.interfaces

import android.content.Context
import com.talrotia.library.external.BaseLibFragment
import com.talrotia.library.external.RefreshContentLibFragment

interface AppStatus {
    fun checkVersion(context: Context, callback: () -> Unit)
    fun verifyCompany(context: Context, callback: () -> Unit)
    fun exit()
    fun onErrorResponse(base: BaseLibFragment?, refresh: RefreshContentLibFragment?, refresh2: RefreshContentLibFragment?, isNeedRetry: Boolean)
    fun isAppOnForeground(): Boolean
    fun haveGoneToBackground(): Boolean
}
