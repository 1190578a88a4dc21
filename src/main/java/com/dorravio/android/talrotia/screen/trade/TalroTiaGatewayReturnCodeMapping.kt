/*
 * Maps gateway return code strings to message string resources and turns a code into display text.
 * The companion builds a code-to-entry map lazily, on first use, from an explicit list of entries.
 * containsKey, fromCode and both getString overloads all read that map. The two getString
 * overloads differ only in resolving the text through Resources or through Context. Both fall back
 * to the decoded code and then to an empty string, and both catch every Throwable, so a failure
 * yields "" rather than an exception.
 */
package com.dorravio.android.talrotia.screen.trade

import android.content.Context
import android.content.res.Resources
import androidx.annotation.StringRes
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.util.urlDecode

/**
 * code is the lookup key and must match the incoming string exactly. Several entries share one
 * stringRes, so different codes can show the same message.
 */
enum class TalroTiaGatewayReturnCodeMapping(val code: String, @StringRes val stringRes: Int) {
    RTN00000("RTN00000", R.string.RTN00000),
    RTN00001("RTN00001", R.string.RTN00001),
    RTN00002("RTN00002", R.string.RTN00002),
    RTN00003("RTN00003", R.string.RTN00003),
    RTN00004("RTN00004", R.string.RTN00004),
    RTN00005("RTN00005", R.string.RTN00005),
    RTN00006("RTN00006", R.string.RTN00006),
    RTN00100("RTN00100", R.string.RTN00100),
    RTN00102("RTN00102", R.string.RTN00102),
    RTN00103("RTN00103", R.string.RTN00103),
    RTN00108("RTN00108", R.string.RTN00108),
    RTN00109("RTN00109", R.string.RTN00109),
    RTN00110("RTN00110", R.string.RTN00110),
    RTN00111("RTN00111", R.string.RTN00111),
    RTN00201("RTN00201", R.string.RTN00201),
    RTN00202("RTN00202", R.string.RTN00202),
    RTN00203("RTN00203", R.string.RTN00203),
    RTN00204("RTN00204", R.string.RTN00204),
    RTN00205("RTN00205", R.string.RTN00205),
    RTN00206("RTN00206", R.string.RTN00206),
    RTN00207("RTN00207", R.string.RTN00207),
    RTN00208("RTN00208", R.string.RTN00208),
    RTN00209("RTN00209", R.string.RTN00209),
    RTN00210("RTN00210", R.string.RTN00210),
    RTN00211("RTN00211", R.string.RTN00211),
    RTN00212("RTN00212", R.string.RTN00212),
    RTN00213("RTN00213", R.string.RTN00213),
    RTN00214("RTN00214", R.string.RTN00214),
    RTN00215("RTN00215", R.string.RTN00215),
    RTN00216("RTN00216", R.string.RTN00216),
    RTN00217("RTN00217", R.string.RTN00217),
    RTN00218("RTN00218", R.string.RTN00218),
    RTN00219("RTN00219", R.string.RTN00219),
    RTN00220("RTN00220", R.string.RTN00220),
    /**
     * RTN00221 resolves to the same message as RTN00209.
     */
    RTN00221("RTN00221", R.string.RTN00209),
    RTN00222("RTN00222", R.string.RTN00222),

    /**
     * The RTN004xx codes map to eipoalert message strings rather than to strings named after the
     * code.
     */
    RTN00401("RTN00401", R.string.eipoalert_message_closed),
    RTN00402("RTN00402", R.string.eipoalert_message_subscribed),
    RTN00403("RTN00403", R.string.eipoalert_message_maginexceed),
    RTN00404("RTN00404", R.string.eipoalert_message_postponed),
    RTN00405("RTN00405", R.string.eipoalert_message_infoupdated),
    RTN00406("RTN00406", R.string.eipoalert_message_maxloanexceed),
    RTN00407("RTN00407", R.string.eipoalert_message_validationfailed),

    UNKNOWN("UNKNOWN", R.string.RTN_UNKNOWN),
    RTN_UNKNOWN("RTN_UNKNOWN", R.string.RTN_UNKNOWN),
    /**
     * CONNECTION and TIMEOUT match the lowercase codes "connection" and "timeout". Map keys are
     * case-sensitive, so "Timeout" finds no entry.
     */
    CONNECTION("connection", R.string.RTN_UNKNOWN),
    RTN_CONNECTION("RTN_CONNECTION", R.string.RTN_UNKNOWN),
    TIMEOUT("timeout", R.string.RTN_TIMEOUT),
    ;

    companion object {
        /**
         * Built once on first access. Lookups see only the entries listed here, so a new enum
         * constant must also be added to this list to be found by code.
         */
        private val availableMappings: List<TalroTiaGatewayReturnCodeMapping> by lazy { listOf(RTN00000, RTN00001, RTN00002, RTN00003, RTN00004, RTN00005, RTN00006, RTN00100, RTN00102, RTN00103, RTN00108, RTN00109, RTN00110, RTN00111, RTN00201, RTN00202, RTN00203, RTN00204, RTN00205, RTN00206, RTN00207, RTN00208, RTN00209, RTN00210, RTN00211, RTN00212, RTN00213, RTN00214, RTN00215, RTN00216, RTN00217, RTN00218, RTN00219, RTN00220, RTN00221, RTN00222, RTN00401, RTN00402, RTN00403, RTN00404, RTN00405, RTN00406, RTN00407, UNKNOWN, RTN_UNKNOWN, CONNECTION, RTN_CONNECTION, TIMEOUT) }
        /**
         * Keys come from each entry's code. If two entries ever shared a code, toMap would keep
         * the later one.
         */
        private val keyToInstance: Map<String, TalroTiaGatewayReturnCodeMapping> by lazy { availableMappings.map { it.code to it }.toMap() }

        fun containsKey(code: String?) = when {
            // Null or "" returns false without touching the map.
            code.isNullOrEmpty() -> false
            else -> keyToInstance.containsKey(code)
        }

        /**
         * A null code returns null. An unknown code, including "", also returns null because the
         * map has no entry for it.
         */
        fun fromCode(code: String?): TalroTiaGatewayReturnCodeMapping? = code?.let { keyToInstance[code] }

        // Falls back to the URL-decoded code when there is no mapped, non-empty text.
        @JvmStatic
        fun getString(resources: Resources, code: String?): String {
            // For "RTN00221", the result is the RTN00209 text. A mapped code whose resource text
            // is empty falls through to code.urlDecode(), just as an unmapped code does. A missing
            // resource throws inside getString and ends in "".
            return try {
                fromCode(code)?.let { resources.getString(it.stringRes) }?.takeUnless { it.isEmpty() }
                        ?: code.urlDecode() ?: ""
            } catch (e: Throwable) {
                ""
            }
        }

        @JvmStatic
        fun getString(context: Context, code: String?): String {
            // Same chain as the Resources overload, but it resolves the text through
            // Context.getString; both overloads must be changed together to stay consistent.
            return try {
                fromCode(code)?.let { context.getString(it.stringRes) }?.takeUnless { it.isEmpty() }
                        ?: code.urlDecode() ?: ""
            } catch (e: Throwable) {
                ""
            }
        }
    }
}
