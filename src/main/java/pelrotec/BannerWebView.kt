/*
 * An abstract WebView for banner ads that takes its background from a theme attribute, enables
 * JavaScript and overview mode, and sends navigation through BannerWebViewClient. Subclasses
 * supply a log tag and a BannerAdType. The tag labels each loadUrl log line, and the ad type caps
 * the measured height.
 */
package pelrotec

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.WebView
import com.dorravio.android.talrotia.R
import com.talrotia.library.components.ad_banner.BannerAdType
import timber.log.Timber

@SuppressLint("SetJavaScriptEnabled")
internal abstract class BannerWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {
    abstract val bannerTag: String
    abstract val bannerAdType: BannerAdType

    init {
        // A theme without the attribute gives white through getColor's default, and any exception
        // skips only the background step.
        runCatching {
            val ta = context.obtainStyledAttributes(intArrayOf(R.attr.app_main_background))
            this.setBackgroundColor(ta.getColor(0, Color.WHITE))
            ta.recycle()
        }
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        webViewClient = BannerWebViewClient()
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url)
        Timber.tag(bannerTag).i("load banner $url")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Limit the height to the ad type's height; fall back to the given spec on failure
        val h = runCatching {
            var height = bannerAdType.getHeight(context)
            // AT_MOST lets the view be shorter than the ad height but never taller, and toInt
            // truncates, so 50.9 becomes 50.
            MeasureSpec.makeMeasureSpec(height.toInt(), MeasureSpec.AT_MOST)
        }.getOrNull()
        super.onMeasure(widthMeasureSpec, h ?: heightMeasureSpec)
    }
}
