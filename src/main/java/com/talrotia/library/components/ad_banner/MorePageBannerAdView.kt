/*
 * A subclass of BaseBannerAdView that overrides only its tag string and selects
 * BannerAdDoubleSlide; everything else comes from the base class.
 */
package com.talrotia.library.components.ad_banner

import android.content.Context
import android.util.AttributeSet

class MorePageBannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseBannerAdView(context, attrs, defStyleAttr) {
    override val tag: String = "MorePageBannerAdView"
    override val bannerAdType: BannerAdType = BannerAdType.BannerAdDoubleSlide
}
