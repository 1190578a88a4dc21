/*
 * Gson model of a currency entry: code, display name and ordering, read from upper-case JSON keys.
 */
package app.currency

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CurrencyInfo {
    @SerializedName("CCY")
    @Expose
    val code: String? = null
    @SerializedName("DISPLAY_NAME")
    @Expose
    val displayName: String? = null
    @SerializedName("ORDERING")
    @Expose
    val ordering = 0
}
