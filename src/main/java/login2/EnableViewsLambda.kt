/*
 * Passes the state to the current login dialog; null means no dialog.
 */
package login2

suspend fun enableViewsLambda(state: Int): Unit? {
    val loginView = LoginOrLogoutInterface.Login.loginDialog ?: return null
    loginView.enableViews(state)
    return Unit
}
