package com.talrotia.library.components.ad_banner

import android.content.Context

/**
 * The banner shapes the app shows: each is as wide as the screen and as high as its width times its
 * aspect ratio (standard 320x50 and 320x100 mobile banners); NONE takes no room.
 */
enum class BannerAdSize(private val widthUnits: Int, private val heightUnits: Int) {
    BANNER_AD_QUOTE(320, 50),
    BANNER_AD_DOUBLE(320, 100),
    BANNER_AD_WATCHLIST(320, 50),
    BANNER_AD_MARKET(320, 100),
    BANNER_AD_NONE(320, 0);

    /** Height in pixels for a banner across the screen's width. */
    fun getHeight(context: Context): Float {
        val screenWidth = context.resources.displayMetrics.widthPixels
        return screenWidth.toFloat() * heightUnits / widthUnits
    }
}
