/*
 * Forwards each JavaScript console message from a WebView to AppLogger as a string of its level,
 * line number and text. Errors and warnings both go to the warning log; every other level goes to
 * info.
 */
package com.dorravio.android.talrotia.crazy_ad

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import logging.AppLogger

class ConsoleLogChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // A null message skips logging but still reaches the super call below.
        consoleMessage?.also {
            val messageString = with(it) {
                "${messageLevel()} : ${lineNumber()} : ${message()}"
            }
            when (it.messageLevel()) {
                ConsoleMessage.MessageLevel.ERROR -> {
                    AppLogger.w("consoleMessage $messageString")
                }

                ConsoleMessage.MessageLevel.WARNING -> {
                    AppLogger.w(
                        "consoleMessage $messageString",
                    )
                }

                else -> {
                    AppLogger.i(
                        "consoleMessage $messageString",
                    )
                }
            }
        }
        // Logging does not consume the message, because the superclass result is returned
        // unchanged.
        return super.onConsoleMessage(consoleMessage)
    }
}
