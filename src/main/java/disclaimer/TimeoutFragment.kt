/*
 * Settings screen for choosing a timeout of 5, 10, 15, 20 or 30. onViewCreated looks up five rows
 * and their tick images, paints the current choice with changeState, then registers the fragment
 * as click listener on each row. onClick maps the tapped row to its value; when that value differs
 * from SettingHelper.timeout, it asks SettingHelper.changeTimeout to store it, and the callback
 * repaints only while the fragment is still added. changeState must run after the views are found,
 * because every reference starts as null.
 */
package disclaimer

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.basefragments.RefreshContentFragment

class TimeoutFragment: RefreshContentFragment(), View.OnClickListener {

    /**
     * Left empty; redrawing happens through changeState instead.
     */
    override fun _refreshUI(msg: Message) {}

    companion object {
        val selectedIcon = R.drawable.com_talrotia_tick_dropdown
        val transparentColor = R.color.com_talrotia_transparent

        /**
         * Used as the changeTimeout callback, so changeState only runs while the fragment is
         * attached.
         */
        private fun TimeoutFragment.refreshStateIfAdded() {
            if (isAdded) {
                changeState()
            }
        }
    }

    /**
     * Each reference stays null until onViewCreated assigns it, which is why every use goes
     * through a safe call.
     */
    var ivFiveMin: ImageView? = null
    var ivTenMin: ImageView? = null
    var ivFifteenMin: ImageView? = null
    var ivTwentyMin: ImageView? = null
    var ivThirtyMin: ImageView? = null
    var layoutFiveMin: View? = null
    var layoutTenMin: View? = null
    var layoutFifteenMin: View? = null
    var layoutTwentyMin: View? = null
    var layoutThirtyMin: View? = null

    fun changeState() {
        // Every row background is first reset to transparent, so no earlier highlight remains
        // before the tick is placed.
        val transparentRes = transparentColor
        val transparent = AuxiliaryUtil.getColor(transparentRes)
        layoutFiveMin?.setBackgroundColor(transparent)
        layoutTenMin?.setBackgroundColor(transparent)
        layoutFifteenMin?.setBackgroundColor(transparent)
        layoutTwentyMin?.setBackgroundColor(transparent)
        layoutThirtyMin?.setBackgroundColor(transparent)

        // Pairs each tick image with its value by position, so both lists must stay in the same
        // order; for example, ivTenMin pairs with 10.
        val zipped = listOf(
            ivFiveMin,
            ivTenMin,
            ivFifteenMin,
            ivTwentyMin,
            ivThirtyMin,
        ).zip(
            listOf(
                5,
                10,
                15,
                20,
                30,
            )
        )
        val timeoutNow = SettingHelper.timeout

        // Example: with timeout 15, only ivFifteenMin gets the tick drawable, and the other four
        // get the transparent colour resource, which clears any earlier tick. If the timeout
        // matches none of the five values, no row shows a tick.
        for ((imageView, number) in zipped) {
            if (number == timeoutNow) {
                imageView?.setImageResource(selectedIcon)
            } else {
                imageView?.setImageResource(transparentRes)
            }
        }
    }

    /**
     * Only inflation happens here; the views are looked up in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.com_talrotia_setting_timeout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivFiveMin = view.findViewById(R.id.iv_five_min)
        ivTenMin = view.findViewById(R.id.iv_ten_min)
        ivFifteenMin = view.findViewById(R.id.iv_fifteen_min)
        ivTwentyMin = view.findViewById(R.id.iv_twenty_min)
        ivThirtyMin = view.findViewById(R.id.iv_thirty_min)
        layoutFiveMin = view.findViewById(R.id.layout_five_min)
        layoutTenMin = view.findViewById(R.id.layout_ten_min)
        layoutFifteenMin = view.findViewById(R.id.layout_fifteen_min)
        layoutTwentyMin = view.findViewById(R.id.layout_twenty_min)
        layoutThirtyMin = view.findViewById(R.id.layout_thirty_min)

        changeState()
        layoutFiveMin?.setOnClickListener(this)
        layoutTenMin?.setOnClickListener(this)
        layoutFifteenMin?.setOnClickListener(this)
        layoutTwentyMin?.setOnClickListener(this)
        layoutThirtyMin?.setOnClickListener(this)
    }

    override fun sendRequest(isManualRefresh: Boolean) {}

    override fun onClick(v: View?) {
        // Without a context the click is ignored.
        context?.let { context ->
            val number = when (v) {
                layoutFiveMin -> 5
                layoutTenMin -> 10
                layoutFifteenMin -> 15
                layoutTwentyMin -> 20
                layoutThirtyMin -> 30
                else -> null
            }
            if (number != null) {
                // Tapping the row that is already selected skips both the change and the redraw.
                if (SettingHelper.timeout == number) {
                    //do nothing
                } else {
                    SettingHelper.changeTimeout(context, number) {
                        refreshStateIfAdded()
                    }
                }
            }
        }
    }
}
