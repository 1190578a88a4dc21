/*
 * Undoes login-time state after a failed login. It re-enables the views for the given mode and
 * resets the game server and prompt message. It then turns off new API server support and sets the
 * trade domain back to the resource value.
 */
package login2

import app.request.APIUtil
import app.serverconfig.ServerConfig
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.talrotia.library.external.utils.AuxiliaryUtil

suspend fun EnableViewsAfterLoginFailure(mode: Int) {
    LoginOrLogoutInterface.Login.enableViews(mode)
    LoginUtil.resetGameServer()
    LoginUtil.resetLoginPromptMessage()

    ServerConfig.isSupportNewAPIServer = false
    val tradeDomain = AuxiliaryUtil.getString(R.string.domain_bs_trade)
    APIUtil.setTradeDomain(tradeDomain)
    ServerConfig.resetTradeDomain()
}
