/*
 * Fills the username into the current login dialog, but only while it is showing.
 */
package login2

suspend fun importUserNumberLambda(username: String) {
    val loginView = LoginOrLogoutInterface.Login.loginDialog ?: return
    val isShowing = loginView.isShowing

    if (!isShowing) return
    loginView.setUsername(username)
}
