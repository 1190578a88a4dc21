/*
 * Supplies one of two fixed MenuStruct lists, chosen by login state. Each list is built once, on
 * first access through its lazy field, and later calls return that same instance.
 */
package menu

import com.dorravio.android.talrotia.navigation.model.MenuStruct

object MenuStructProvider {

    @JvmField
    val loggedInMenus = lazy { buildLoggedInMenus() }
    @JvmField
    val loggedOutMenus = lazy { buildLoggedOutMenus() }

    @JvmStatic
    fun getMenuStructs(isLoggedIn: Boolean): List<MenuStruct> {
        return if (isLoggedIn) getLoggedInMenus() else getLoggedOutMenus()
    }

    fun getLoggedInMenus(): List<MenuStruct> {
        return loggedInMenus.value
    }

    fun getLoggedOutMenus(): List<MenuStruct> {
        return loggedOutMenus.value
    }

    private fun buildLoggedInMenus(): List<MenuStruct> {
        // Both lists hold five entries with Quote, News and Ipo in the same middle positions; only
        // the first and last entries differ by login state.
        return listOf(
            MenuStruct.TormeTorMenu,
            MenuStruct.QuoteMenu,
            MenuStruct.NewsMenu,
            MenuStruct.IpoMenu,
            MenuStruct.TradeMenu
        )
    }

    private fun buildLoggedOutMenus(): List<MenuStruct> {
        return listOf(
            MenuStruct.CreateAccountMenu,
            MenuStruct.QuoteMenu,
            MenuStruct.NewsMenu,
            MenuStruct.IpoMenu,
            MenuStruct.LoginMenu
        )
    }

}
