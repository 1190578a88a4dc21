/*
 * Shows the given login dialog by calling its show method directly.
 */
package login2

import app.login.LoginDialog

fun showLoginLambda(loginView: LoginDialog) {
    loginView.show()
}
