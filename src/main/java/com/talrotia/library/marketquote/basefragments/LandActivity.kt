/*
 * Hosts one fragment in a landscape screen, chosen by an intent extra, and closes itself when the
 * device is turned back to portrait. onCreate reads activity_type, inflates the layout, applies
 * window insets as margins, and builds an orientation listener that onResume enables and onPause
 * disables. The listener and the back handler coordinate through shared StockViewHelper flags.
 * landModeEnabled gates the listener, landscapeLocked keeps the screen open on a portrait reading,
 * and backFromLand marks an exit by back press. As the retry interface registered with AppFacade,
 * the activity shows or hides a retry bar over the fragment.
 */
package com.talrotia.library.marketquote.basefragments

import com.talrotia.library.mq.basefragments.BaseFragment
import android.os.Bundle
import android.provider.Settings
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.util.setInsetForView
import com.talrotia.library.android.interfaces.RetryInterface
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.OrientationCheckUtil
import app.binding.CommonActivityBinding
import app.core.AppFacade
import market.IntervalGainerFragment
import market.WarrantFilterDetailFragment
import product.ProductListFragment
import warrant.WarrantFilterFragment

class LandActivity : FidoLoginActivity(), RetryInterface {

    lateinit var binding: CommonActivityBinding

    /**
     * Set from the "activity_type" extra; when the extra is absent, the default 0 matches no
     * branch of initView.
     */
    var activityType = 0
    lateinit var orientationEventListener: OrientationEventListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityType = intent.getIntExtra("activity_type", 0)
        binding = CommonActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.setInsetForView {
            topMargin = it.top
            leftMargin = it.left
            bottomMargin = it.bottom
            rightMargin = it.right
        }
        // Back press clears landModeEnabled before finishing, so an orientation event that arrives
        // during the close fails the listener's landModeEnabled check; backFromLand records that
        // this exit came from the back button.
        onBackPressedDispatcher.addCallback {
            StockViewHelper.backFromLand = true
            StockViewHelper.landModeEnabled = false
            finish()
        }
        initView()
        // Set after initView; the listener below acts only while this flag is true.
        StockViewHelper.landModeEnabled = true
        orientationEventListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                // If the setting cannot be read, -1 is used instead; since -1 is not 0, the
                // listener carries on as if auto-rotate were on.
                val autoRotate = runCatching {
                    Settings.System.getInt(
                        this@LandActivity.contentResolver,
                        Settings.System.ACCELEROMETER_ROTATION
                    )
                }.getOrNull() ?: -1
                if (autoRotate == 0) {
                    return // exit this method if rotate is off
                }
                // Skips unknown orientations, such as a device lying flat, and skips events while
                // the app is in the background or landModeEnabled has been cleared, for example
                // after a back press.
                if (orientation != ORIENTATION_UNKNOWN && CommonUtils.getAppStatus()
                        .isAppOnForeground() && StockViewHelper.landModeEnabled
                ) {
                    OrientationCheckUtil.checkOrientation(orientation) { isLand ->
                        if (isLand) {
                            StockViewHelper.landModeEnabled = true
                            // A landscape reading clears the lock, so the next portrait reading
                            // will close the screen.
                            if (StockViewHelper.landscapeLocked) {
                                StockViewHelper.landscapeLocked = false
                            }
                        } else {
                            // While landscapeLocked is set, a portrait reading leaves the screen
                            // open.
                            if (!StockViewHelper.landscapeLocked) {
                                StockViewHelper.landModeEnabled = false
                                finish()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The listener runs only between onResume and onPause; canDetectOrientation skips devices
        // without a usable sensor.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.disable()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reset to true on every resume because the listener requires it, and both the listener
        // and the back handler clear it.
        StockViewHelper.landModeEnabled = true
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable()
        }
    }
    private fun initView() {
        AppFacade.setRetryInterface(this)
        // Retry refreshes whichever fragment AppFacade reports as current, which need not be the
        // one created below.
        binding.retry.setOnClickListener { AppFacade.getCurrentMainFragment().refresh() }
        var fragment: BaseFragment? = null
        // Types 10051 to 10053 all use ProductListFragment and pass the type on; any other value
        // leaves fragment null.
        when (activityType) {
            39 -> {
                fragment = WarrantFilterFragment()
            }

            52 -> {
                fragment = WarrantFilterDetailFragment()
            }
            53 -> {
                fragment = IntervalGainerFragment()
            }
            10051 -> {
                fragment = ProductListFragment.newInstance(activityType)
            }
            10052 -> {
                fragment = ProductListFragment.newInstance(activityType)
            }
            10053 -> {
                fragment = ProductListFragment.newInstance(activityType)
            }
        }
        CommonUtils.switchFragment(this, R.id.news_content, fragment)
    }

    override fun retry() {
        // post queues the change on the retry layout's UI thread, so these callbacks may be
        // invoked from another thread.
        binding.retryLayout.post { showRetryLayout() }
    }

    override fun retryFinish() {
        binding.retryLayout.post { hideRetryLayout() }
    }

    override fun setMargin(margin: Int) {
        (binding.retryLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
            bottomMargin = margin
        }.let {
            binding.retryLayout.layoutParams = it
        }
    }

    companion object {
        private fun LandActivity.showRetryLayout() {
            // Loading indicators are dismissed on every call, even when the bar is already
            // showing; the text and visibility are set only when it is not visible.
            AppFacade.getCurrentMainFragment().dismissAllLoading()
            if (binding.retryLayout.visibility != View.VISIBLE) {
                binding.retry.text = getString(R.string.com_talrotia_retry)
                binding.retryLayout.visibility = View.VISIBLE
            }
        }

        private fun LandActivity.hideRetryLayout() {
            if (binding.retryLayout.visibility != View.GONE) {
                binding.retryLayout.visibility = View.GONE
            }
        }
    }
}
