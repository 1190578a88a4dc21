/*
 * Defines the two login input errors, each carrying a fixed message.
 */
package com.talrotia.android.iq.util.login

sealed class TradeLoginException(override val message: String) : Exception() {
    class EmptyUsernameException : TradeLoginException("Input username is empty")
    class EmptyPasswordException : TradeLoginException("Input password is empty")
}
