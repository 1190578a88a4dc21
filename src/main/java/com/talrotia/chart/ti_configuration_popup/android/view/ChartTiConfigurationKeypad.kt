/*
 * A numeric keypad view that inflates its layout into itself and sends all thirteen buttons
 * through one click handler. Each press is reported as a KEY value to an optional listener. The
 * style setter recolours the background and the digit, decimal, backspace and done keys from a
 * style object. Assigning null leaves the current look as it is but still stores null.
 */
package com.talrotia.chart.ti_configuration_popup.android.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.core.widget.ImageViewCompat
import databinding.KeypadBinding
import androidx.core.content.ContextCompat
import app.style.TiConfigurationPopupKeypadStyle

class ChartTiConfigurationKeypad @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null,@AttrRes defStyleAttr: Int=0): FrameLayout(context, attrs,defStyleAttr),
    View.OnClickListener {
    /**
     * attachToRoot is true, so the inflated buttons become children of this FrameLayout.
     */
    protected val binding: KeypadBinding = KeypadBinding.inflate(LayoutInflater.from(context),this,true )
    interface KeyClickListener {
        fun onKeyClicked(key: KEY)
    }

    /**
     * While null, every key press is silently dropped.
     */
    var keypadActionListener: KeyClickListener? = null

    /**
     * Every button shares this view as its listener, so onClick has to tell them apart by view id.
     */
    init {
        binding.buttonOne.setOnClickListener(this)
        binding.buttonTwo.setOnClickListener(this)
        binding.buttonThree.setOnClickListener(this)
        binding.buttonFour.setOnClickListener(this)
        binding.buttonFive.setOnClickListener(this)
        binding.buttonSix.setOnClickListener(this)
        binding.buttonSeven.setOnClickListener(this)
        binding.buttonEight.setOnClickListener(this)
        binding.buttonNine.setOnClickListener(this)
        binding.buttonZero.setOnClickListener(this)
        binding.buttonDecimal.setOnClickListener(this)
        binding.buttonBack.setOnClickListener(this)
        binding.buttonDone.setOnClickListener(this)
    }
    override fun onClick(view: View?) {
        // A null view or an unmatched id falls through without any callback.
        when(view?.id) {

            binding.buttonOne.id -> keypadActionListener?.onKeyClicked(KEY.ONE)

            binding.buttonTwo.id -> keypadActionListener?.onKeyClicked(KEY.TWO)

            binding.buttonThree.id -> keypadActionListener?.onKeyClicked(KEY.THREE)

            binding.buttonFour.id -> keypadActionListener?.onKeyClicked(KEY.FOUR)

            binding.buttonFive.id -> keypadActionListener?.onKeyClicked(KEY.FIVE)

            binding.buttonSix.id -> keypadActionListener?.onKeyClicked(KEY.SIX)

            binding.buttonSeven.id -> keypadActionListener?.onKeyClicked(KEY.SEVEN)

            binding.buttonEight.id -> keypadActionListener?.onKeyClicked(KEY.EIGHT)

            binding.buttonNine.id -> keypadActionListener?.onKeyClicked(KEY.NINE)

            binding.buttonZero.id -> keypadActionListener?.onKeyClicked(KEY.ZERO)

            binding.buttonDecimal.id -> keypadActionListener?.onKeyClicked(KEY.DECIMAL)

            binding.buttonBack.id -> keypadActionListener?.onKeyClicked(KEY.BACK)

            binding.buttonDone.id -> keypadActionListener?.onKeyClicked(KEY.DONE)
        }
    }

    var style: TiConfigurationPopupKeypadStyle? = null
        set(value) {
            value?.let {

                setBackgroundColor(it.dividerColor)

                // Back and done are left out because back carries an image and done uses its own
                // colours.
                val buttons = arrayOf(
                    binding.buttonOne, binding.buttonTwo, binding.buttonThree,
                    binding.buttonFour, binding.buttonFive, binding.buttonSix,
                    binding.buttonSeven, binding.buttonEight, binding.buttonNine,
                    binding.buttonZero, binding.buttonDecimal
                )
                // Failures while styling a key are ignored
                buttons.forEach { button ->
                    runCatching {
                        button.setTextColor(it.keyTextColor)
                        button.background = ContextCompat.getDrawable(context, it.keyDrawable)
                    }
                }
                // Back only gets the key background here; its icon is tinted separately below with
                // the key text colour.
                binding.buttonBack.let { backspace ->
                    runCatching {
                        backspace.background = ContextCompat.getDrawable(backspace.context, it.keyDrawable)
                    }
                }
                ImageViewCompat.setImageTintList(binding.imageBack, ColorStateList.valueOf(it.keyTextColor))
                // This block is not wrapped in runCatching, so a failing drawable lookup throws
                // out of the setter before field is assigned.
                binding.buttonDone.let { done ->
                    done.setTextColor(it.keyDoneTextColor)
                    done.background = ContextCompat.getDrawable(done.context, it.keyDoneDrawable)
                }

            }
            // Stored even when null, while the views keep the last styling applied.
            field = value
        }

    /**
     * Changes only the label; the button still reports DECIMAL, for example when it shows a comma.
     */
    fun setDecimalButtonText(text: String) {
        binding.buttonDecimal.text = text
    }

    fun setDoneButtonText(text: String) {
        binding.buttonDone.text = text
    }

    /**
     * The order of these constants is independent of the layout, because mapping happens by button
     * id in onClick.
     */
    enum class KEY {
        ONE, TWO,
        THREE, FOUR,
        FIVE, SIX,
        SEVEN, EIGHT,
        NINE, ZERO,
        DECIMAL, BACK,
        DONE
    }
}
