/*
 * Shows a settings panel with four period fields and four line checkboxes, and converts between
 * them and a WmaState. The binding inflated at construction holds all the widgets. The init block
 * chains the four fields through DelegateTag values and routes their focus and click events to
 * this view. internalSetChartStyle applies one style to every widget, and isDataValid checks all
 * four periods. The state getter and setter copy periods and visibility flags between widgets and
 * state using one fixed field-to-line pairing.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting.internal_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.core.widget.CompoundButtonCompat
import app.chart.binding.ChartTiConfigurationSettingWmaBinding
import app.indicator.state.WmaState
import tag.DelegateTag
import ui.popup.style.SettingContentStyle

class FourLineSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTiSettingView<WmaState>(context, attrs, defStyleAttr) {

    /**
     * Because it is declared before the init block, it is inflated and attached to this view
     * before init uses its widgets.
     */
    private val binding: ChartTiConfigurationSettingWmaBinding = ChartTiConfigurationSettingWmaBinding.inflate(LayoutInflater.from(context), this, true)

    init {

        binding.apply {
            // The chain order etWmaFour, etWmaTwo, etWmaThree, etWmaOne follows timePeriod1 to
            // timePeriod4 as the getter reads them, and etWmaOne's null tag ends the chain.
            etWmaFour.tag = DelegateTag(etWmaTwo)
            etWmaTwo.tag = DelegateTag(etWmaThree)
            etWmaThree.tag = DelegateTag(etWmaOne)
            etWmaOne.tag = DelegateTag(null)

            // All four fields report focus changes and clicks to this same view, whatever their
            // place in the chain.
            etWmaFour.onFocusChangeListener = this@FourLineSettingView
            etWmaTwo.onFocusChangeListener = this@FourLineSettingView
            etWmaThree.onFocusChangeListener = this@FourLineSettingView
            etWmaOne.onFocusChangeListener = this@FourLineSettingView

            etWmaFour.setOnClickListener(this@FourLineSettingView)
            etWmaTwo.setOnClickListener(this@FourLineSettingView)
            etWmaThree.setOnClickListener(this@FourLineSettingView)
            etWmaOne.setOnClickListener(this@FourLineSettingView)

            // Each label is paired with a checkbox: tvWmaTwo goes with cbWmaOne and tvWmaOne with
            // cbWmaTwo, while the third and fourth labels match their checkboxes by name.
            tvWmaTwo.setDelegateView(cbWmaOne)
            tvWmaOne.setDelegateView(cbWmaTwo)
            tvWmaThree.setDelegateView(cbWmaThree)
            tvWmaFour.setDelegateView(cbWmaFour)

            hideSoftInput(etWmaFour, etWmaTwo, etWmaThree, etWmaOne)
            clearFocus()
        }
    }

    override fun internalSetChartStyle(style: SettingContentStyle?) {
        style?.also { s ->
            binding.apply {
                root.setBackgroundColor(s.backgroundColor)

                tvTitle.setTextColor(s.titleColor)
                tvWmaTwo.setTextColor(s.textColor)
                tvWmaOne.setTextColor(s.textColor)
                tvWmaThree.setTextColor(s.textColor)
                tvWmaFour.setTextColor(s.textColor)

                // The same drawable object is passed to all four checkboxes. The tint list is
                // applied only when there is no drawable, and nothing changes when both are null.
                s.checkBoxDrawable?.also { b ->
                    cbWmaOne.setButtonDrawable(b)
                    cbWmaTwo.setButtonDrawable(b)
                    cbWmaThree.setButtonDrawable(b)
                    cbWmaFour.setButtonDrawable(b)
                }?:run {
                    s.checkBoxTint?.also { t ->
                        CompoundButtonCompat.setButtonTintList(cbWmaOne, t)
                        CompoundButtonCompat.setButtonTintList(cbWmaTwo, t)
                        CompoundButtonCompat.setButtonTintList(cbWmaThree, t)
                        CompoundButtonCompat.setButtonTintList(cbWmaFour, t)
                    }
                }

                etWmaFour.setTextColor(s.textColor)
                etWmaTwo.setTextColor(s.textColor)
                etWmaThree.setTextColor(s.textColor)
                etWmaOne.setTextColor(s.textColor)
                // MULTIPLY scales each color channel of a field's background by the style color,
                // so a white background takes on that color; a field with no background is
                // skipped.
                etWmaFour.background?.let { it.colorFilter = PorterDuffColorFilter(s.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY) }
                etWmaTwo.background?.let { it.colorFilter = PorterDuffColorFilter(s.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY) }
                etWmaThree.background?.let { it.colorFilter = PorterDuffColorFilter(s.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY) }
                etWmaOne.background?.let { it.colorFilter = PorterDuffColorFilter(s.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY) }
            }
        }
    }

    /**
     * Fields are checked in chain order, and && stops at the first failure; for example, an empty
     * etWmaTwo means etWmaThree and etWmaOne are not checked.
     */
    override fun isDataValid(): Boolean {
        val range = intArrayOf(1, 9999)
        return checkInt(binding.etWmaFour, range) &&
                checkInt(binding.etWmaTwo, range) &&
                checkInt(binding.etWmaThree, range) &&
                checkInt(binding.etWmaOne, range)
    }

    override var state: WmaState?
        get() = binding.let {
            // Fields map to periods as etWmaFour to timePeriod1, etWmaTwo to timePeriod2, etWmaThree
            // to timePeriod3 and etWmaOne to timePeriod4, and cbWmaOne to cbWmaFour map to isShowLine1
            // to isShowLine4. The setter uses the same pairing, so a change here must be made there too
            // or values move between lines on a round trip. Blank or non-numeric text keeps that
            // line's default period.
            WmaState.factory.getDefault().let { s ->
                s.timePeriod1 = it.etWmaFour.text?.toString()?.toIntOrNull()?:s.timePeriod1
                s.timePeriod2 = it.etWmaTwo.text?.toString()?.toIntOrNull()?:s.timePeriod2
                s.timePeriod3 = it.etWmaThree.text?.toString()?.toIntOrNull()?:s.timePeriod3
                s.timePeriod4 = it.etWmaOne.text?.toString()?.toIntOrNull()?:s.timePeriod4
                s.isShowLine1 = it.cbWmaOne.isChecked
                s.isShowLine2 = it.cbWmaTwo.isChecked
                s.isShowLine3 = it.cbWmaThree.isChecked
                s.isShowLine4 = it.cbWmaFour.isChecked
                s
            }
        }

        set(value) {
            // A null state leaves all fields as they are; the pairing here must match the getter.
            value?.let { s ->
                binding.cbWmaOne.isChecked = s.isShowLine1
                binding.cbWmaTwo.isChecked = s.isShowLine2
                binding.cbWmaThree.isChecked = s.isShowLine3
                binding.cbWmaFour.isChecked = s.isShowLine4
                binding.etWmaFour.setText(s.timePeriod1.toString())
                binding.etWmaTwo.setText(s.timePeriod2.toString())
                binding.etWmaThree.setText(s.timePeriod3.toString())
                binding.etWmaOne.setText(s.timePeriod4.toString())
            }
        }
}
