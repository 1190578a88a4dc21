/*
 * Turns a JSON response into the listed-IPO list with Moshi's Kotlin reflection adapter. Any parse
 * exception or null result yields an empty list, which ListedIpoCache treats as no update.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package app.ipo

import com.dorravio.android.talrotia.ipo.model.TalroTiaListedIpoData
import com.dorravio.android.talrotia.ipo.model.TalroTiaListedIpoResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object ListedIpoParser {
    private val moshi: Moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    fun formatListedIpo(response: String): List<TalroTiaListedIpoData> {
        val listed = runCatching {
            moshi.adapter<TalroTiaListedIpoResponse>().fromJson(response)
        }.getOrNull()
        return listed?.listedIpo ?: emptyList()
    }
}
