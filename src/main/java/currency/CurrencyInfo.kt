/*
 * Gson model for one currency entry; its fields stay null or 0 when the JSON omits them.
 */
package currency

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CurrencyInfo{
    @Expose
    @SerializedName("CCY")
    val code: String? = null

    @Expose
    @SerializedName("DISPLAY_NAME")
    val displayName: String? = null

    @Expose
    @SerializedName("ORDERING")
    val ordering: Int = 0

}
