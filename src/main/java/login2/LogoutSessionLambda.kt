/*
 * Ends the session on logout by clearing the stored session token.
 */
package login2

import app.request.BsSessionTokenUtil

suspend fun LogoutSessionLambda() {
    BsSessionTokenUtil.clearSessionToken()
}
