/*
 * Adapts a LoginDialogHandler into a no-argument callback that opens the passcode dialog.
 */
package login2

internal class Generate2faPasscodeRef(private val receiver: LoginDialogHandler) :
    Function0<Unit> {
    override fun invoke() {
        receiver.showPasscodeDialog()
    }
}
