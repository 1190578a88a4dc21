/*
 * Declares calls to show or hide a side bar, and to update it from a BsSideBarDisplayPage.
 */
package com.talrotia.library.android.interfaces

import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayPage

interface ISideBarControl {
    fun showSideBar()
    fun hideSideBar()
    fun updateSideBar(displayPage: BsSideBarDisplayPage)
}
