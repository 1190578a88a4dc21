/*
 * A numeric keypad view that inflates its key layout, looks up thirteen keys and a back icon, and
 * reports each click to a listener as a KEY value. Setting style repaints the container background
 * and the keys, and only keys that are Buttons get text colours. Keys are found in init before any
 * style can be applied, because the setter touches only views already stored. The listener can be
 * assigned at any time, since onClick reads it on every click.
 */
package com.talrotia.library.chart_lib.ti_configuration_popup.view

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
import chartstyle.KeypadStyle
import chartresources.LayoutIds
import chartresources.ViewIds

class ChartTiConfigurationKeypad @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Nullable because findViewById returns null when the layout lacks that id; every later use is
     * null-safe.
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
    private var backImage: ImageView? = null

    /**
     * Whenever this value is set, to update UI.
     */
    var style: KeypadStyle? = null
        set(value) {
            // A null style leaves the current colours unchanged; only the stored value is cleared.
            if (value != null) {
                // The container itself is painted with dividerColor.
                setBackgroundColor(value.dividerColor)

                for (key in listOf(
                    keyOne,
                    keyTwo,
                    keyThree,
                    keyFour,
                    keyFive,
                    keySix,
                    keySeven,
                    keyEight,
                    keyNine,
                    keyZero,
                    keyDecimal
                )) {
                    // Keys that are not Buttons are skipped, since a plain View has no text colour
                    // to set.
                    val key = key as? Button ?: continue
                    // A failure on one key, such as a drawable that cannot be loaded, is ignored
                    // so the remaining keys are still styled.
                    try {
                        key.setTextColor(value.keyTextColor)
                        key.background = ContextCompat.getDrawable(context, value.keyDrawable)
                    } catch (e: Throwable) {
                    }
                }

                // The back key gets only the key drawable; it has no text, and its icon is tinted
                // separately below.
                keyBack?.let {
                    try {
                        it.background = ContextCompat.getDrawable(it.context, value.keyDrawable)
                    } catch (e: Throwable) {
                    }
                }
                backImage?.let {
                    // Tinted with the key text colour so the back icon matches the digit labels.
                    ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(value.keyTextColor))
                }

                (keyDone as? Button)?.let {
                    // The done key has its own text colour and drawable and, unlike the other
                    // keys, is not wrapped in try, so a failure here leaves the setter before
                    // field is assigned.
                    it.setTextColor(value.keyDoneTextColor)
                    it.background = ContextCompat.getDrawable(it.context, value.keyDoneDrawable)
                }
            }
            // Assigned after the views are updated; a null value is stored as well.
            field = value
        }

    fun setDecimalButtonText(text: String) {
        (keyDecimal as? Button)?.text = text
    }

    fun setDoneButtonText(text: String) {
        (keyDone as? Button)?.text = text
    }

    var keypadActionListener: KeypadActionListener? = null

    init {
        // Attached to this frame, so the keys become its children and the findViewById calls below
        // can reach them.
        LayoutInflater.from(context).inflate(LayoutIds.layout_chart_keypad, this, true)

        keyOne = findViewById<View>(ViewIds.keyboard_1)
        keyTwo = findViewById<View>(ViewIds.keyboard_2)
        keyThree = findViewById<View>(ViewIds.keyboard_3)
        keyFour =  findViewById<View>(ViewIds.keyboard_4)
        keyFive =  findViewById<View>(ViewIds.keyboard_5)
        keySix = findViewById<View>(ViewIds.keyboard_6)
        keySeven = findViewById<View>(ViewIds.keyboard_7)
        keyEight = findViewById<View>(ViewIds.keyboard_8)
        keyNine = findViewById<View>(ViewIds.keyboard_9)
        keyZero = findViewById<View>(ViewIds.keyboard_0)
        keyDecimal = findViewById<View>(ViewIds.keyboard_00)
        keyBack = findViewById<View>(ViewIds.keyboard_back)
        keyDone = findViewById<View>(ViewIds.keyboard_search)
        backImage = findViewById<ImageView>(ViewIds.iv_back)

        // This view is the single click listener for all keys; onClick tells them apart by id.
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

    override fun onClick(v: View?) {

        // The clicked view's id is checked against each key's id in order, and the first equal id
        // wins; for example, a click on keyFive gives KEY.FIVE.
        val cond = when (v?.id) {
            keyOne?.id -> KEY.ONE

            keyTwo?.id -> KEY.TWO

            keyThree?.id -> KEY.THREE

            keyFour?.id -> KEY.FOUR

            keyFive?.id -> KEY.FIVE

            keySix?.id -> KEY.SIX

            keySeven?.id -> KEY.SEVEN

            keyEight?.id -> KEY.EIGHT

            keyNine?.id -> KEY.NINE

            keyZero?.id -> KEY.ZERO

            keyDecimal?.id -> KEY.DECIMAL

            keyBack?.id -> KEY.BACK

            keyDone?.id -> KEY.DONE

            else -> null

        }

        // Clicks that match no key give null and are dropped, and nothing is sent while no
        // listener is set.
        if (cond != null) {
            keypadActionListener?.onKeyClicked(cond)
        }

    }

    /**
     * One value per key view; DECIMAL and DONE correspond to keyDecimal and keyDone.
     */
    enum class KEY {
        ONE,
        TWO,
        THREE,
        FOUR,
        FIVE,
        SIX,
        SEVEN,
        EIGHT,
        NINE,
        ZERO,
        DECIMAL,
        BACK,
        DONE,
    }


    /**
     * Implemented by the owner to act on key presses; onClick calls it once for each matched
     * click.
     */
    interface KeypadActionListener {
        /**
         * @param key the clicked key.
         */
        fun onKeyClicked(key: KEY)
    }
}
