/*
 * Adapts a LoginDialogHandler into a no-argument callback that opens the web-auth user dialog.
 */
package login2

internal class WebAuthClickedRef(private val receiver: LoginDialogHandler) :
    Function0<Unit> {
    override fun invoke() {
        receiver.showWebAuthUserDialog()
    }
}
