/*
 * Sealed login input errors, each with a fixed message for an empty username or password.
 */
package com.dorravio.android.talrotia.login.util

sealed class TradeLoginException(override val message: String) : Exception() {

    class EmptyUsernameException : TradeLoginException("Input username is empty")
    class EmptyPasswordException : TradeLoginException("Input password is empty")
}
