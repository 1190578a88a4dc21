/*
 * Gson request holding a token, a language and a data string under the keys TheToken, Lang and
 * data. It has value equality over all three fields.
 */
package app.market

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MergeScreenTipRequest(
    @SerializedName("TheToken")
    @Expose
    private val token: String,

    @SerializedName("Lang")
    @Expose
    private val language: String,

    @SerializedName("data")
    @Expose
    private val data: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MergeScreenTipRequest) return false

        if (this.token != other.token) return false
        if (this.language != other.language) return false
        if (this.data != other.data) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares, so equal requests get equal hashes.
     */
    override fun hashCode(): Int {
        var result = token.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + data.hashCode()
        return result
    }

    /**
     * The text labels itself MergeScreenTipRequestObject and prints all three values, the token
     * included.
     */
    override fun toString(): String {
        return "MergeScreenTipRequestObject(" +
                "token=$token, " +
                "language=$language, " +
                "data=$data" +
                ")"
    }

}
