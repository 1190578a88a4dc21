/*
 * Maps a single-letter status code to a market session with a display string resource. Lookup goes
 * through a lazily built code-to-status map and falls back to UNKNOWN for null or unmatched keys.
 */
package com.dorravio.android.talrotia.us

import androidx.annotation.StringRes
import com.dorravio.android.talrotia.R

/**
 * U.S. Market status
 */
enum class UsMarketStatus(private val code: String, @StringRes val stringRes: Int) {
  UNKNOWN("", R.string.us_market_status_unknown),
  NOT_OPEN("N", R.string.us_market_status_n),
  OVERNIGHT("E", R.string.us_market_status_e),
  PRE_MARKET("R", R.string.us_market_status_r),
  CORE("O", R.string.us_market_status_o),
  POST_MARKET("P", R.string.us_market_status_p),
  CLOSED("C", R.string.us_market_status_c);

  val isPostMarket: Boolean
    get() = this == POST_MARKET

  val isPreMarket: Boolean
    get() = this == OVERNIGHT || this == PRE_MARKET

  companion object {

    /**
     * UNKNOWN is left out, so its empty code is never a map key and fromKey("") returns UNKNOWN
     * through the fallback.
     */
    val availableStatus: List<UsMarketStatus> by lazy {
      listOf(NOT_OPEN, OVERNIGHT, PRE_MARKET, CORE, POST_MARKET, CLOSED)
    }

    val keyToInstance: Map<String, UsMarketStatus> by lazy {
      availableStatus.associateBy { it.code }
    }

    @JvmStatic
    fun fromKey(key: String?): UsMarketStatus {
      // The key is uppercased before lookup, so a lowercase code matches the same status as its
      // uppercase form.
      return key?.let { keyToInstance[key.uppercase()] } ?: UNKNOWN
    }
  }
}
