/*
 * Turns the listed-IPO JSON response into a list of records, using Moshi with its reflection-based
 * Kotlin adapter.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package app.ipo.cache

import com.dorravio.android.talrotia.ipo.model.TalroTiaListedIpoData
import com.dorravio.android.talrotia.ipo.model.TalroTiaListedIpoResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory as MoshiAdapter

internal object ListedIpoParser {
    private val moshi: Moshi = Moshi.Builder().addLast(MoshiAdapter()).build()

    fun formatListedIpo(response: String): List<TalroTiaListedIpoData> {
        // Malformed JSON or a null result both yield an empty list, which the cache treats as no
        // update.
        val response2 = runCatching { moshi.adapter<TalroTiaListedIpoResponse>().fromJson(response) }.getOrNull()
        return response2?.listedIpo ?: emptyList()
    }
}
