/*
 * Maps each banner placement to a size entry, with several placements sharing one size, and
 * resolves its height through that size.
 */
package com.talrotia.library.components.ad_banner

import android.content.Context

enum class BannerAdType(private val adSize: BannerAdSize) {
    BannerAdQuote(BannerAdSize.BANNER_AD_QUOTE),
    /**
     * Reuses the quote size, so this placement and BannerAdQuote report equal heights.
     */
    BannerAdSelfSelect(BannerAdSize.BANNER_AD_QUOTE),
    BannerAdDouble(BannerAdSize.BANNER_AD_DOUBLE),
    BannerAdDoubleSlide(BannerAdSize.BANNER_AD_DOUBLE),
    BannerAdSearchCode(BannerAdSize.BANNER_AD_DOUBLE),
    BannerAdWatchList(BannerAdSize.BANNER_AD_WATCHLIST),
    BannerAdMarket(BannerAdSize.BANNER_AD_MARKET),
    BannerAdNone(BannerAdSize.BANNER_AD_NONE);

    /**
     * Delegates wholly to the size entry, so types sharing a size always return the same height
     * for one context.
     */
    fun getHeight(context: Context) : Float {
        return adSize.getHeight(context)
    }
}
