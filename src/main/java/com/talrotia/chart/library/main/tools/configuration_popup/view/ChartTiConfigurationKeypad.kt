/*
 * Provides a numeric keypad view for the indicator configuration popup that turns taps on its
 * thirteen buttons into KEY values for a single listener. The constructor inflates the keypad
 * layout, looks up each key view by id and registers this view as every key's click listener.
 * onClick maps the tapped view's id to a KEY. Assigning chartStyle restyles the keys from the
 * keypad style, and the two setters relabel the decimal and done keys.
 */
package com.talrotia.chart.library.main.tools.configuration_popup.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import resource.R
import style.ChartStyle

class ChartTiConfigurationKeypad @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Values passed to the listener: ten digits, the decimal key, backspace and done.
     */
    enum class KEY {
        ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, ZERO, DECIMAL, BACK, DONE
    }

    /**
     * Called once per tap, with the KEY that matches the tapped view.
     */
    interface KeypadActionListener {
        fun onKeyClicked(key: KEY)
    }

    /**
     * These fields are nullable because findViewById returns null when the layout lacks an id.
     * Every later use is null-safe, so a missing key is simply skipped.
     */
    private var keyOne: View? = null
    private var keyTwo: View? = null
    private var keyThree: View? = null
    private var keyFour: View? = null
    private var keyFive: View? = null
    private var keySix: View? = null
    private var keySeven: View? = null
    private var keyEight: View? = null
    private var keyNine: View? = null
    private var keyZero: View? = null
    private var keyDecimal: View? = null
    private var keyBack: View? = null
    private var keyDone: View? = null

    /**
     * While this is null, taps are ignored.
     */
    var keypadActionListener: KeypadActionListener? = null

    init {
        // attachToRoot is true, so the inflated keys become direct children of this FrameLayout
        // and can be found with findViewById below.
        LayoutInflater.from(context).inflate(R.layout.layout_keypad, this, true)

        keyOne = findViewById(R.id.keyboard_1)
        keyTwo = findViewById(R.id.keyboard_2)
        keyThree = findViewById(R.id.keyboard_3)
        keyFour = findViewById(R.id.keyboard_4)
        keyFive = findViewById(R.id.keyboard_5)
        keySix = findViewById(R.id.keyboard_6)
        keySeven = findViewById(R.id.keyboard_7)
        keyEight = findViewById(R.id.keyboard_8)
        keyNine = findViewById(R.id.keyboard_9)
        keyZero = findViewById(R.id.keyboard_0)
        // The decimal key is bound to keyboard_00 and the done key to keyboard_search, and onClick
        // reports them as DECIMAL and DONE.
        keyDecimal = findViewById(R.id.keyboard_00)
        keyBack = findViewById(R.id.keyboard_back)
        keyDone = findViewById(R.id.keyboard_search)

        // All keys share this view as their listener, so onClick tells them apart by view id.
        keyOne?.setOnClickListener(this)
        keyTwo?.setOnClickListener(this)
        keyThree?.setOnClickListener(this)
        keyFour?.setOnClickListener(this)
        keyFive?.setOnClickListener(this)
        keySix?.setOnClickListener(this)
        keySeven?.setOnClickListener(this)
        keyEight?.setOnClickListener(this)
        keyNine?.setOnClickListener(this)
        keyZero?.setOnClickListener(this)
        keyDecimal?.setOnClickListener(this)
        keyBack?.setOnClickListener(this)
        keyDone?.setOnClickListener(this)
    }

    var chartStyle: ChartStyle? = null
        set(value) {
            // If the style or its nested keypadStyle is null, nothing is restyled, but the value
            // is still stored below.
            value?.tiConfigurationPopupStyle?.keypadStyle?.let { keypadStyle ->
                setBackgroundColor(keypadStyle.dividerColor)

                // Back and done are left out here because they get separate styling below. Only
                // keys that are Buttons receive text colour and background.
                listOf(keyOne, keyTwo, keyThree, keyFour, keyFive, keySix, keySeven, keyEight, keyNine, keyZero, keyDecimal)
                    .forEach { keyView ->
                        if (keyView is Button) {
                            // Each key is wrapped on its own, so one failed drawable lookup is
                            // logged without stopping the remaining keys.
                            runCatching {
                                keyView.setTextColor(keypadStyle.keyTextColor)
                                keyView.background = ContextCompat.getDrawable(context, keypadStyle.keyDrawable)
                            }.onFailure { it.printStackTrace() }
                        }
                    }

                // The back key gets the key drawable whatever its view type. Its icon is tinted
                // separately with the key text colour.
                keyBack?.let {
                    runCatching {
                        it.background = ContextCompat.getDrawable(it.context, keypadStyle.keyDrawable)
                    }.onFailure { it.printStackTrace() }
                }
                findViewById<ImageView>(R.id.iv_back)?.let {
                    ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(keypadStyle.keyTextColor))
                }

                (keyDone as? Button)?.let { keyDone ->
                    keyDone.setTextColor(keypadStyle.keyDoneTextColor)
                    // This lookup is not wrapped in runCatching, so a failure here leaves the
                    // setter before the field is assigned.
                    keyDone.background = ContextCompat.getDrawable(keyDone.context, keypadStyle.keyDoneDrawable)
                }
            }
            field = value
        }

    /**
     * Compares the tapped id with each key's id, and the first equal branch wins. For example, a
     * tap on keyboard_5 sends FIVE, and a tap on keyboard_search sends DONE.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            keyOne?.id -> keypadActionListener?.onKeyClicked(KEY.ONE)
            keyTwo?.id -> keypadActionListener?.onKeyClicked(KEY.TWO)
            keyThree?.id -> keypadActionListener?.onKeyClicked(KEY.THREE)
            keyFour?.id -> keypadActionListener?.onKeyClicked(KEY.FOUR)
            keyFive?.id -> keypadActionListener?.onKeyClicked(KEY.FIVE)
            keySix?.id -> keypadActionListener?.onKeyClicked(KEY.SIX)
            keySeven?.id -> keypadActionListener?.onKeyClicked(KEY.SEVEN)
            keyEight?.id -> keypadActionListener?.onKeyClicked(KEY.EIGHT)
            keyNine?.id -> keypadActionListener?.onKeyClicked(KEY.NINE)
            keyZero?.id -> keypadActionListener?.onKeyClicked(KEY.ZERO)
            keyDecimal?.id -> keypadActionListener?.onKeyClicked(KEY.DECIMAL)
            keyBack?.id -> keypadActionListener?.onKeyClicked(KEY.BACK)
            keyDone?.id -> keypadActionListener?.onKeyClicked(KEY.DONE)
        }
    }

    /**
     * Has no effect unless the decimal key is a Button.
     */
    fun setDecimalButtonText(text: String) {
        (keyDecimal as? Button)?.text = text
    }

    /**
     * Has no effect unless the done key is a Button.
     */
    fun setDoneButtonText(text: String) {
        (keyDone as? Button)?.text = text
    }
}
