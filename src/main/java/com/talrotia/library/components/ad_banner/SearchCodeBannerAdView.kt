/*
 * A subclass of BaseBannerAdView that overrides only its tag string and selects
 * BannerAdSearchCode; everything else comes from the base class.
 */
package com.talrotia.library.components.ad_banner

import android.content.Context
import android.util.AttributeSet

class SearchCodeBannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseBannerAdView(context, attrs, defStyleAttr) {
    override val tag: String = "SearchCodeBannerAdView"
    override val bannerAdType: BannerAdType = BannerAdType.BannerAdSearchCode
}
