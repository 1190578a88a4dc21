/*
 * Gson request body that carries a token, a language and a data string under the JSON keys
 * TheToken, Lang and data.
 */
package app.market.global

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MergeScreenTipRequestObject(
    @Expose
    @SerializedName("TheToken")
    private val token: String,

    @Expose
    @SerializedName("Lang")
    private val language: String,

    @Expose
    @SerializedName("data")
    private val data: String
)
