/*
 * A subclass of BaseBannerAdView that overrides only its tag string and selects BannerAdWatchList;
 * everything else comes from the base class.
 */
package com.talrotia.library.components.ad_banner

import android.content.Context
import android.util.AttributeSet

class WatchListBannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseBannerAdView(context, attrs, defStyleAttr) {

    override val tag: String = "WatchListBannerAdView"
    override val bannerAdType: BannerAdType = BannerAdType.BannerAdWatchList

}
