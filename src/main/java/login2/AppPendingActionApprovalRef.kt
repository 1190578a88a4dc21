/*
 * Adapts a LoginDialogHandler into a no-argument callback that shows the pending-approval dialog.
 */
package login2

internal class AppPendingActionApprovalRef(private val receiver: LoginDialogHandler) :
    Function0<Unit> {
    override fun invoke() {
        receiver.showPendingApprovalDialog()
    }
}
