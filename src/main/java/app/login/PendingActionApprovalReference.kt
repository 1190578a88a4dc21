/*
 * Adapts the callbacks receiver into a no-argument function that calls
 * onAppPendingActionApprovalClicked.
 */
package app.login

internal class PendingActionApprovalReference(
    private val receiver: LoginOrLogoutInterface.Login.LoginCallbacks,
) : () -> Unit {
    override fun invoke() {
        receiver.onAppPendingActionApprovalClicked()
    }
}
