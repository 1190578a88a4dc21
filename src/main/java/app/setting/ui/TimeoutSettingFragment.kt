/*
 * Lets the user pick a timeout value of 5, 10, 15, 20 or 30 from five rows, each with a tick icon.
 * onViewCreated looks up the rows and icons, paints the current choice with changeState, then
 * sends every row tap to onClick. onClick maps the tapped row to its value and hands a changed
 * value to SettingHelper.changeTimeout, together with changeStateIfAdded as the callback that
 * redraws. The selection on screen is read back from SettingHelper.timeout each time rather than
 * kept in a field.
 */
package app.setting.ui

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

class TimeoutSettingFragment : RefreshContentFragment(), View.OnClickListener {
    private var fiveMinIcon: ImageView? = null
    private var tenMinIcon: ImageView? = null
    private var fifteenMinIcon: ImageView? = null
    private var twentyMinIcon: ImageView? = null
    private var thirtyMinIcon: ImageView? = null

    private var fiveMinLayout: View? = null
    private var tenMinLayout: View? = null
    private var fifteenMinLayout: View? = null
    private var twentyMinLayout: View? = null
    private var thirtyMinLayout: View? = null

    /**
     * This runs as the changeTimeout callback, and the fragment may be detached by the time it
     * runs, so the redraw is skipped unless isAdded.
     */
    private fun changeStateIfAdded() {
        if (isAdded) changeState()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.com_talrotia_setting_timeout,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fiveMinIcon = view.findViewById(R.id.iv_five_min)
        tenMinIcon = view.findViewById(R.id.iv_ten_min)
        fifteenMinIcon = view.findViewById(R.id.iv_fifteen_min)
        twentyMinIcon = view.findViewById(R.id.iv_twenty_min)
        thirtyMinIcon = view.findViewById(R.id.iv_thirty_min)
        fiveMinLayout = view.findViewById(R.id.layout_five_min)
        tenMinLayout = view.findViewById(R.id.layout_ten_min)
        fifteenMinLayout = view.findViewById(R.id.layout_fifteen_min)
        twentyMinLayout = view.findViewById(R.id.layout_twenty_min)
        thirtyMinLayout = view.findViewById(R.id.layout_thirty_min)


        // changeState runs before the listeners are attached, so the tick matches the stored
        // timeout from the first frame.
        changeState()
        fiveMinLayout?.setOnClickListener(this)
        tenMinLayout?.setOnClickListener(this)
        fifteenMinLayout?.setOnClickListener(this)
        twentyMinLayout?.setOnClickListener(this)
        thirtyMinLayout?.setOnClickListener(this)
    }

    override fun _refreshUI(msg: Message) {

    }

    fun changeState() {
        val color = AuxiliaryUtil.getColor(transparentColor)
        fiveMinLayout?.setBackgroundColor(color)
        tenMinLayout?.setBackgroundColor(color)
        fifteenMinLayout?.setBackgroundColor(color)
        twentyMinLayout?.setBackgroundColor(color)
        thirtyMinLayout?.setBackgroundColor(color)

        // Only the icon whose value equals SettingHelper.timeout gets the tick drawable and the
        // rest get the transparent resource, so a stored value outside the five choices, e.g. 25,
        // shows no tick at all.
        val timeout = SettingHelper.timeout
        fiveMinIcon?.setImageResource(if (timeout == 5) dropdownRes else transparentColor)
        tenMinIcon?.setImageResource(if (timeout == 10) dropdownRes else transparentColor)
        fifteenMinIcon?.setImageResource(if (timeout == 15) dropdownRes else transparentColor)
        twentyMinIcon?.setImageResource(if (timeout == 20) dropdownRes else transparentColor)
        thirtyMinIcon?.setImageResource(if (timeout == 30) dropdownRes else transparentColor)
    }

    override fun onClick(v: View?) {
        // Returns early when the fragment has no Context, since changeTimeout needs one.
        val context = context ?: return

        val timeout: Int? = when (v) {
            fiveMinLayout -> 5
            tenMinLayout -> 10
            fifteenMinLayout -> 15
            twentyMinLayout -> 20
            thirtyMinLayout -> 30
            else -> null
        }

        timeout?.let {
            // Re-tapping the row already selected, e.g. 10 while timeout is 10, makes no
            // changeTimeout call; taps from any other view map to null and are ignored.
            if (SettingHelper.timeout != it) {
                SettingHelper.changeTimeout(context, it, ::changeStateIfAdded)
            }
        }
    }

    override fun sendRequest(isManualRefresh: Boolean) {

    }

    companion object {
        private val dropdownRes = R.drawable.com_talrotia_tick_dropdown
        private val transparentColor = R.color.com_talrotia_transparent

        
    }
}
