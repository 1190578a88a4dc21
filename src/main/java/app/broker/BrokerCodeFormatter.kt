package app.broker

import java.util.Locale

object BrokerCodeFormatter {

    @JvmField
    var defaultCode: String = "1"
    @JvmField
    var fallbackCode: String = "1940"

    @JvmStatic
    fun formatBrokerCode(code: String?): String {
        // A null code gives an empty string, not a default code.
        if (code == null) return ""

        // Pads numeric codes to four digits; other codes are returned unchanged
        val formattedCode = code.runCatching {
            // With a fixed locale, "12" becomes "0012", "12345" stays "12345", and "AB" fails
            // parsing and is kept.
            String.format(Locale.CHINA, "%04d", this.toInt())
        }.getOrNull() ?: code

        return formattedCode
    }
}
