/*
 * Shows a centered, cancelable dialog with four bars for up, down, unchanged and untraded counts,
 * each as a percentage of their sum, colored from theme attributes. The binding is inflated at
 * construction, so setData can run before or after onCreate, while bar colors are applied only in
 * onCreate.
 */
package app.breadth

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import app.binding.MarketIndustryAduiDetailBinding
import app.futures.data.UpDownCount
import com.dorravio.android.talrotia.R
import com.talrotia.library.external.utils.SettingLibHelper
import kotlin.math.roundToInt

class MarketBreadthDialog(context: Context) : Dialog(context) {
    private val binding = MarketIndustryAduiDetailBinding.inflate(LayoutInflater.from(context))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        window?.apply {
            setGravity(Gravity.CENTER)
            attributes = attributes?.also {
                // The window takes 70% of screen width and 20% of screen height, rounded. For
                // example, a 1080 x 2400 px screen gives 756 x 480.
                it.width = (context.resources.displayMetrics.widthPixels * 0.7f).roundToInt()
                it.height = (context.resources.displayMetrics.heightPixels * 0.2f).roundToInt()
            }
            setBackgroundDrawable(BitmapDrawable())
        }
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val colorArgs = context.obtainStyledAttributes(
            intArrayOf(
                R.attr.com_talrotia_up_txt,
                R.attr.com_talrotia_unchange_txt,
                R.attr.com_talrotia_down_txt,
                R.attr.com_talrotia_notrv_txt
            )
        )
        // When upDownColor is 0, the first and third theme colors swap roles: the up bar takes
        // com_talrotia_down_txt and the down bar takes com_talrotia_up_txt. The unchanged and
        // untraded colors never move. Any missing attribute falls back to white.
        val (upColor, nuColor, downColor, ntrColor) = if (SettingLibHelper.upDownColor == 0) {
            arrayOf(
                colorArgs.getColor(2, Color.WHITE),
                colorArgs.getColor(1, Color.WHITE),
                colorArgs.getColor(0, Color.WHITE),
                colorArgs.getColor(3, Color.WHITE)
            )
        } else {
            arrayOf(
                colorArgs.getColor(0, Color.WHITE),
                colorArgs.getColor(1, Color.WHITE),
                colorArgs.getColor(2, Color.WHITE),
                colorArgs.getColor(3, Color.WHITE)
            )
        }
        colorArgs.recycle()
        binding.barUp.color = upColor
        binding.barDown.color = downColor
        binding.barNoChange.color = nuColor
        binding.barNoTrans.color = ntrColor
    }

    fun setData(data: UpDownCount?) {
        // Null clears all four bars.
        if (data == null) {
            binding.barUp.setValue(null)
            binding.barDown.setValue(null)
            binding.barNoChange.setValue(null)
            binding.barNoTrans.setValue(null)
        } else {
            // Summed as Long so large counts cannot overflow Int. Each bar gets its share of 100;
            // for example, up 30, down 50, no 15 and noTrv 5 give a total of 100 and values 30,
            // 50, 15 and 5. If all four counts are 0, each division is 0f/0 and yields NaN.
            val totalValue: Long = data.up.toLong() + data.down.toLong() + data.no.toLong() + data.noTrv.toLong()
            binding.barUp.setValue(data.up * 100f / totalValue)
            binding.barDown.setValue(data.down * 100f / totalValue)
            binding.barNoChange.setValue(data.no * 100f / totalValue)
            binding.barNoTrans.setValue(data.noTrv * 100f / totalValue)
        }
    }
}
