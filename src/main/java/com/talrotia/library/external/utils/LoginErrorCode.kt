/*
 * Labels each login stage with a numeric error string. The code property shows that string in
 * square brackets, for example "[10005]" for UserLogin. @Keep keeps the names through code
 * shrinking.
 */
package com.talrotia.library.external.utils

import androidx.annotation.Keep

@Keep
enum class LoginErrorCode(private val rawCode: String) {
    CheckVersion("10000"),
    ClientDeviceBind("10001"),
    VersionAdapt("10002"),
    SecondPwdQuestion("10003"),
    Client2FA("10004"),
    UserLogin("10005"),
    BiomLogin("10006"),
    BiomReg("10007"),
    BiomUnReg("10008"),
    PasskeyGetJwtToken("10009"),
    PasskeyReg("10010"),
    PasskeyLogin("10011"),
    QuoteServer("11000"),
    BsMobileServerList("20000");

    val code: String
        get() = "[${rawCode}]"
}
