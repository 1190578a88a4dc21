/*
 * A subclass of BaseBannerAdView that overrides only its tag string and selects BannerAdMarket as
 * its ad type.
 */
package com.talrotia.library.components.ad_banner

import android.content.Context
import android.util.AttributeSet

class MarketBannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseBannerAdView(context, attrs, defStyleAttr) {
    override val tag: String = "MarketBannerAdView"
    override val bannerAdType: BannerAdType = BannerAdType.BannerAdMarket
}
