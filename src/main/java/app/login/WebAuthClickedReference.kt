/*
 * Adapts the callbacks receiver into a no-argument function that calls onWebAuthClicked.
 */
package app.login

internal class WebAuthClickedReference(
    private val receiver: LoginOrLogoutInterface.Login.LoginCallbacks,
) : () -> Unit {
    override fun invoke() {
        receiver.onWebAuthClicked()
    }
}
