/*
 * Adapts the callbacks receiver into a no-argument function that calls
 * onGenerate2faPasscodeClicked.
 */
package app.login

internal class Generate2faPasscodeReference(
    private val receiver: LoginOrLogoutInterface.Login.LoginCallbacks,
) : () -> Unit {
    override fun invoke() {
        receiver.onGenerate2faPasscodeClicked()
    }
}
