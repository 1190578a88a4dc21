/*
 * Returns a fixed menu list for the logged-in or the logged-out state. Each list is built by lazy
 * on first use and then reused. Both lists share QuoteMenu, NewsMenu and IpoMenu in the middle and
 * differ only in their first and last entries.
 */
package app.menu

import com.dorravio.android.talrotia.navigation.model.MenuStruct

object MenuProvider {
    private val loggedOutMenus by lazy { buildLoggedOutMenus() }
    private val loggedInMenus by lazy { buildLoggedInMenus() }

    private fun loadLoggedInMenus(): List<MenuStruct> = loggedInMenus
    private fun loadLoggedOutMenus(): List<MenuStruct> = loggedOutMenus

    private fun buildLoggedInMenus() = listOf(
        MenuStruct.TormeTorMenu,
        MenuStruct.QuoteMenu,
        MenuStruct.NewsMenu,
        MenuStruct.IpoMenu,
        MenuStruct.TradeMenu
    )

    private fun buildLoggedOutMenus() = listOf(
        MenuStruct.CreateAccountMenu,
        MenuStruct.QuoteMenu,
        MenuStruct.NewsMenu,
        MenuStruct.IpoMenu,
        MenuStruct.LoginMenu
    )

    @JvmStatic
    fun getMenuStructs(isLoggedIn: Boolean): List<MenuStruct> = if (isLoggedIn) loadLoggedInMenus() else loadLoggedOutMenus()
}
