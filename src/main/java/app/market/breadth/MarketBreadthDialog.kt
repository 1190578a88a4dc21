/*
 * Shows a centered, cancelable dialog with four bars for the up, down, no and noTrv counts of an
 * UpDownCount. onCreate sizes the window and colors each bar from theme attributes, with
 * SettingLibHelper.upDownColor deciding which color goes to the up bar and which to the down bar.
 * setData turns the counts into percentage shares for the bars. The binding is inflated at
 * construction, so setData works whether it is called before or after the dialog is shown.
 */
package app.market.breadth

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import app.binding.DialogMarketIndustryAduiDetailBinding
import app.futures.data.UpDownCount
import com.dorravio.android.talrotia.R
import com.talrotia.library.external.utils.SettingLibHelper
import kotlin.math.roundToInt

class MarketBreadthDialog(context: Context) : Dialog(context) {

    private val binding = DialogMarketIndustryAduiDetailBinding.inflate(LayoutInflater.from(context))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before content is added, so this call has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        window?.also {
            it.setGravity(Gravity.CENTER)
            it.attributes = it.attributes?.also { params ->
                params.width = (context.resources.displayMetrics.widthPixels * 0.7f).roundToInt()
                params.height = (context.resources.displayMetrics.heightPixels * 0.2f).roundToInt()
            }
            // An empty BitmapDrawable replaces the default dialog window background.
            it.setBackgroundDrawable(BitmapDrawable())
        }
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        val (colorUp, colorNC, colorDown, colorNT) = context.obtainStyledAttributes(
            intArrayOf(
                R.attr.com_talrotia_up_txt,
                R.attr.com_talrotia_unchange_txt,
                R.attr.com_talrotia_down_txt,
                R.attr.com_talrotia_notrv_txt,
            )
        ).run {
            // When the scheme is 0, the up bar takes the color at index 2 and the down bar the
            // color at index 0, which swaps the up and down theme colors. Any other value keeps
            // them in attribute order. The colors at indexes 1 and 3 never depend on the scheme,
            // and opaque white is the fallback for each.
            val scheme = SettingLibHelper.upDownColor
            val colorUp: Int
            val colorNC: Int
            val colorDown: Int
            val colorNT = getColor(3, 0xFFFFFFFF.toInt())
            if(scheme == 0) {
                colorUp = getColor(2, 0xFFFFFFFF.toInt())
                colorNC = getColor(1, 0xFFFFFFFF.toInt())
                colorDown = getColor(0, 0xFFFFFFFF.toInt())
            } else {
                colorUp = getColor(0, 0xFFFFFFFF.toInt())
                colorNC = getColor(1, 0xFFFFFFFF.toInt())
                colorDown = getColor(2, 0xFFFFFFFF.toInt())
            }
            // The TypedArray is recycled before the run block returns, and the four colors come
            // back as an array that is destructured above in the order up, no change, down, noTrv.
            recycle()
            intArrayOf(colorUp, colorNC, colorDown, colorNT)
        }
        binding.apply {
            barUp.setColor(colorUp)
            barDown.setColor(colorDown)
            barNoChange.setColor(colorNC)
            barNoTrans.setColor(colorNT)
        }
    }

    fun setData(data: UpDownCount?) {
        // Null data passes null to every bar and skips the percentage math.
        if(data == null) {
            binding.barUp.setValue(null)
            binding.barDown.setValue(null)
            binding.barNoChange.setValue(null)
            binding.barNoTrans.setValue(null)
            return
        }
        // Summed as Long so four large Int counts can't overflow. Each bar shows its percentage
        // share, e.g. 30/50/15/5 gives a total of 100 and bars of 30, 50, 15 and 5. When all
        // counts are zero, the total is taken as 1 so each bar shows 0.
        val total = (data.up.toLong() + data.down.toLong() + data.no.toLong() + data.noTrv.toLong()).takeIf { it != 0L } ?: 1L
        binding.barUp.setValue(data.up.toFloat() * 100f / total.toFloat())
        binding.barDown.setValue(data.down.toFloat() * 100f / total.toFloat())
        binding.barNoChange.setValue(data.no.toFloat() * 100f / total.toFloat())
        binding.barNoTrans.setValue(data.noTrv.toFloat() * 100f / total.toFloat())
    }
}
