/*
 * Adapts a LoginDialogHandler into a no-argument callback that starts the web-auth QR code scan.
 */
package login2

internal class WebQrCodeAuthRef(private val receiver: LoginDialogHandler) :
    Function0<Unit> {
    override fun invoke() {
        receiver.startWebAuthQrCodeScan()
    }
}
