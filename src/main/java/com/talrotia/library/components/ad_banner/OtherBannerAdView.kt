/*
 * A subclass of BaseBannerAdView with the same BannerAdQuote type as QuoteBannerAdView, so the two
 * differ only in their tag.
 */
package com.talrotia.library.components.ad_banner

import android.content.Context
import android.util.AttributeSet

class OtherBannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseBannerAdView(context, attrs, defStyleAttr) {
    override val tag: String = "OtherBannerAdView"
    override val bannerAdType: BannerAdType = BannerAdType.BannerAdQuote

}
