/*
 * Shows a full-screen, non-cancelable dialog whose WebView loads the link from
 * BSAdAPI.getBraveVoLink(), with back and forward buttons and a close button held back by a
 * countdown. onCreate wires the buttons, installs a WebViewClient and sizes the window. Each
 * finished page updates the button visibility, and the first finished page starts a
 * BraveVoCountDown. The nested timer writes into the dialog's binding and sets countDownFinished,
 * which later page loads read to decide whether to show the close button. shouldOverrideUrlLoading
 * routes tel, mailto, baobao, external-flag, pdf, non-http and listed download URLs to other
 * handlers, and loads all remaining URLs in the same WebView.
 */
package app.bravevo

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.net.toUri

import app.binding.DialogBsBraveVoBinding
import androidx.browser.customtabs.CustomTabsIntent
import app.chart.PushRegistry
import app.core.StatusBarUtil
import logging.AppLogger

import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.components.ads.BSAdAPI
import com.dorravio.android.request.DomainReplaceUtil
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.bs.BSWebAPI
import com.talrotia.library.mq.bs.BSWebAPILanding
import com.talrotia.library.mq.bs.BSWebDetailActivity

/**
 * Full-screen dialog that shows BSAdAPI.getBraveVoLink() in a WebView. The close button appears only
 * after adCountDownInSecond seconds. A value of 1 or less shows the close button at once.
 */
class BraveVoDialog(
    private val hostContext: Context,
    private val adCountDownInSecond: Int = 6
) : Dialog(hostContext, android.R.style.Theme_Black_NoTitleBar) {

    /**
     * Null until the first page finishes and again after cancelCountDown; onPageFinished starts a
     * new countdown whenever it finds null here.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set only by BraveVoCountDown.onFinish and never reset, so once true every later
     * onPageFinished shows the close button.
     */
    private var countDownFinished = false
    /**
     * Inflated at construction from hostContext; the nested BraveVoCountDown reads this private
     * field directly to update the close button and the countdown text.
     */
    private val binding = DialogBsBraveVoBinding.inflate(LayoutInflater.from(hostContext))

    /**
     * Safe to call with no timer; a cancelled CountDownTimer fires neither onTick nor onFinish, so
     * the old timer cannot touch the views afterwards.
     */
    private fun cancelCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun show() {
        // Set before the window is shown so the soft keyboard pans the full-screen window instead
        // of resizing it.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // hostContext itself is checked when it is an Activity; otherwise the direct base context
        // of a ContextWrapper is checked. If hostContext is not a
        // wrapper, or its base is null, the dialog shows with no check. Showing on a finishing or
        // destroyed Activity fails for lack of a valid window, so that case is skipped.
        val activity = hostContext as? Activity ?: (hostContext as? ContextWrapper)?.baseContext
            ?: run {
                super.show()
                return
            }
        if (activity is Activity) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                super.show()
            }
        } else {
            super.show()
        }
    }

    override fun dismiss() {
        // The soft-input mode is reset even when the dialog is not showing or the dismiss below is
        // skipped.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        if (this.isShowing) {
            // Only the base context of hostContext is examined here; when hostContext is not a
            // ContextWrapper or has no base, the dialog is dismissed at once.
            val activity = (hostContext as? ContextWrapper)?.baseContext
                ?: run {
                    super.dismiss()
                    return
                }
            // When the Activity is finishing or destroyed, super.dismiss() is skipped. The dismiss
            // listener then never fires, so BraveVoHelper's onDismiss is not called.
            if (activity is Activity) {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    super.dismiss()
                }
            } else super.dismiss()
        }
    }

    /**
     * Runs the first time the dialog is shown, so the page load and the countdown both begin only
     * then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setDialogColor(this)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener {
            goBack()
        }
        binding.btnNext.setOnClickListener {
            goForward()
        }

        binding.btnClose.setOnClickListener {
            closeDialog()
        }
        // One client handles both the page-finished UI updates and link routing for the life of
        // this WebView.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Tracks the WebView history after each page: on the first page both buttons stay
                // GONE, and back becomes VISIBLE once a second page has loaded in the same view.
                binding.btnBack.visibility =
                    if (view?.canGoBack() == true)
                        View.VISIBLE
                    else
                        View.GONE
                binding.btnNext.visibility =
                    if (view?.canGoForward() == true)
                        View.VISIBLE
                    else
                        View.GONE
                // the close button stays hidden until the first countdown finishes
                if(adCountDownInSecond <= 1){
                    binding.btnClose.visibility = View.VISIBLE
                    binding.tvCountDown.visibility = View.GONE
                }
                else{
                    // onPageFinished runs for every page. The timer starts only on the first one,
                    // and later page loads take the else branch, which shows the close button
                    // only once the countdown has finished.
                    if(countDownTimer == null){
                        binding.btnClose.visibility = View.GONE
                        // Example: the default of 6 becomes 6000 ms, counted down in one-second
                        // ticks.
                        startCountDown(adCountDownInSecond.times(1000L))
                    }
                    else if(countDownFinished){
                        binding.btnClose.visibility = View.VISIBLE
                        binding.tvCountDown.visibility = View.GONE
                    }

                }
                super.onPageFinished(view, url)
            }

            // Every branch returns true, so the WebView never navigates on its own; http(s) pages
            // that reach the end are loaded explicitly with loadUrl.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url?.toString() ?: ""
                // redirectUrl is used only in the download-link check near the end; all other
                // branches test and open the unmodified url.
                val redirectUrl = DomainReplaceUtil.getReplacedUrl(url)
                AppLogger.i("shouldOverrideUrlLoading: url = $url")
                // getValue returns null when the external parameter is absent, which becomes empty
                // and skips the external branch.
                val urlQuerySanitizer = UrlQuerySanitizer(url)
                val external = urlQuerySanitizer.getValue("external") ?: ""

                // Scheme tests lowercase the URL first, so TEL: and tel: match alike; any failure
                // in the handler is swallowed and the URL is still consumed.
                if (url.lowercase().startsWith("tel:")) {
                    runCatching {
                        PushRegistry.intentManager?.dialPhone(url.toUri())
                    }
                    return true
                } else if (url.lowercase().startsWith("mailto:")) {
                    runCatching {
                        PushRegistry.intentManager?.mailTo(url.toUri())
                    }
                    return true
                } else if (url.lowercase().startsWith("baobao://")) {
                    if (url.contains("landing")) {
                        kotlin.runCatching {
                            BSWebAPILanding.deepLinkLandingHandle(hostContext, urlQuerySanitizer)
                        }
                    }
                    closeDialog()
                    return true
                } else if (url.lowercase().startsWith("http://spsystem.info/logo/bsapp.php")) {
                    val curActivity = AuxiliaryUtil.getCurActivity()
                    if (curActivity != null) {
                        curActivity.runCatching {
                            if (BSWebAPI.isInstalledApp(this, "com.bsgroup.android.sharppoint.bssptraderprohd")) {
                                this.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        url.toUri()
                                    )
                                )
                            } else if (BSWebAPI.isInstalledApp(this, "com.android.vending")) {
                                PushRegistry.intentManager?.goToMarket("com.bsgroup.android.sharppoint.bssptraderprohd")
                            } else
                                throw Exception()
                        }.onFailure {
                            // Reached when startActivity fails or neither package is installed; it
                            // opens the futures download page, and errors from this fallback are
                            // swallowed as well.
                            runCatching {
                                curActivity.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        (DomainReplaceUtil.getReplacedUrl("https://wc.broker.example/webapp/qr/futures_apk")).toUri()
                                    )
                                )
                            }
                        }
                    }
                    return true
                } else if (external.isNotEmpty()) {
                    val curActivity = AuxiliaryUtil.getCurActivity()
                    curActivity?.apply {
                        if ("false".equals(external, true)) {
                            runCatching {
                                val intent = Intent(this, BSWebDetailActivity::class.java)
                                intent.putExtra("url", url)
                                this.startActivityForResult(intent, 8900)
                            }
                            closeDialog()
                        } else {
                            CustomTabsIntent.Builder().build()
                                .launchUrl(this, url.toUri())

                        }
                    }

                    return true
                } else if (url.contains("pdf")) {
                    val curActivity = AuxiliaryUtil.getCurActivity()
                    curActivity?.apply {
                        CustomTabsIntent.Builder().build().launchUrl(this, url.toUri())
                    }
                    return true
                }

                // The http prefix also covers https; other schemes are offered to the system and
                // started if some activity resolves them, else a toast reports that no app was
                // found.
                if (!url.lowercase().startsWith("http")) {
                    runCatching {
                        val intent = Intent(Intent.ACTION_VIEW, url.toUri())
                        AuxiliaryUtil.getCurActivity()?.apply {
                            val list = packageManager.queryIntentActivities(intent, 0)
                            if (list.isNotEmpty()) {
                                runCatching {
                                    startActivity(intent)
                                }
                            } else {
                                Toast.makeText(
                                    this,
                                    getString(R.string.no_related_app_msg),
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                            }
                        }
                    }

                    return true
                }
                // Both redirectUrl and each prefix pass through DomainReplaceUtil.getReplacedUrl,
                // so the comparison is between rewritten forms; matching download and store links
                // leave the WebView through ACTION_VIEW.
                if (redirectUrl.lowercase()
                        .startsWith(DomainReplaceUtil.getReplacedUrl("https://wc.broker.example/webapp/qr/securities_apk")) ||
                    redirectUrl.lowercase()
                        .startsWith(DomainReplaceUtil.getReplacedUrl("https://chinaweb.broker.example/webapp/qr/appfiles")) ||
                    redirectUrl.lowercase()
                        .startsWith(DomainReplaceUtil.getReplacedUrl("https://play.google.com/store/apps/details"))
                ) {

                    runCatching {
                        AuxiliaryUtil.getCurActivity()?.apply {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    redirectUrl.toUri()
                                )
                            )
                        }
                    }
                    return true
                }
                // Plain http(s) pages stay inside this WebView and add to the history that back
                // and forward use.
                view?.loadUrl(url)
                return true
            }
        }

        // setup dialog window size and background
        window?.let {
            // The window is stretched to the display's full pixel size with a transparent
            // background and a 0.8 dim; lp is assigned back so the changed attributes take effect.
            it.setBackgroundDrawableResource(android.R.color.transparent)
            val lp = it.attributes
            lp?.let {
                val displayMetrics = hostContext.resources.displayMetrics
                lp.width = displayMetrics.widthPixels
                lp.height = displayMetrics.heightPixels
                lp.dimAmount = 0.8f
            }
            it.attributes = lp
        }

        // Back presses and outside taps are both ignored, so the close button or a link branch
        // that calls closeDialog is the way out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val loadUrl = BSAdAPI.getBraveVoLink()
        AppLogger.i("loadUrl -> $loadUrl")

        // The countdown waits for the first onPageFinished, so a slow first page delays the close
        // button further.
        binding.webView.loadUrl(loadUrl)
    }

    /**
     * Used by the close button and by link branches that hand off elsewhere; the timer is
     * cancelled before dismissing.
     */
    private fun closeDialog() {
        cancelCountDown()
        dismiss()
    }

    private fun goBack() {
        // Guarded so a click made after the history changed, before the next onPageFinished
        // refresh, does nothing.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        }
    }

    private fun goForward(){
        if (binding.webView.canGoForward()) {
            binding.webView.goForward()
        }
    }

    private fun startCountDown(countDownInMillisecond: Long) {
        // Any earlier timer is cancelled first, so at most one BraveVoCountDown runs per dialog.
        cancelCountDown()
        countDownTimer = BraveVoCountDown(countDownInMillisecond, this).apply {
            start()
        }
    }

    /**
     * Ticks once a second and holds the dialog to drive its views; closeDialog cancels it before
     * dismissing.
     */
    class BraveVoCountDown(
        millisInFuture: Long,
        private val dialog: BraveVoDialog,
    ) :
        CountDownTimer(millisInFuture, (1000)) {
        override fun onTick(millisUntilFinished: Long) {
            dialog.binding.btnClose.visibility = View.GONE
            dialog.binding.tvCountDown.visibility = View.VISIBLE
            // Rounded, not truncated, to whole seconds: with 6000 ms the first tick arrives at
            // about 5999 ms and shows 6, not 5.
            val second = Math.round(millisUntilFinished / 1000f)
            dialog.binding.tvCountDown.text = second.toString()

        }

        override fun onFinish() {
            // Marked before the button is shown, so pages finishing afterwards keep the button
            // visible.
            dialog.countDownFinished = true
            dialog.binding.btnClose.visibility = View.VISIBLE
            dialog.binding.tvCountDown.visibility = View.GONE
        }

    }
}
