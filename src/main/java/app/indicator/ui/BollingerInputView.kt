/*
 * Shows and edits the two Bollinger settings, a whole-number time period and a decimal standard
 * deviation, held in a BBState. Construction inflates the layout, and init links both inputs to
 * this view's focus and click listeners. setState fills the fields from a state, and getState
 * reads them back into a new default state, keeping a default for any field whose text does not
 * parse.
 */
package app.indicator.ui

import app.indicator.state.BBState

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import app.databinding.BollingerInputBinding
import app.style.TiConfigurationPopupSettingContentStyle
import app.ui.tag.EditTextTag

/**
 * Editor for an BBState that holds a time period and a standard deviation.
 */
class BollingerInputView(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : BaseTiInputView<BBState>(context, attrs, defStyleAttr) {

  @JvmField
  val binding = BollingerInputBinding.inflate(LayoutInflater.from(getContext()), this, true)

  init {
    // Each tag is built from the input after it, and the deviation field comes last with null.
    // Only the deviation field passes the extra true argument.
    binding.timePeriodInput.tag = EditTextTag(binding.standardDeviationInput)
    binding.standardDeviationInput.tag = EditTextTag(null, true)
    binding.timePeriodInput.onFocusChangeListener = this
    binding.standardDeviationInput.onFocusChangeListener = this
    binding.timePeriodInput.setOnClickListener(this)
    binding.standardDeviationInput.setOnClickListener(this)
    hideSoftInput(binding.timePeriodInput, binding.standardDeviationInput)
    clearFocus()
  }

  override fun internalSetChartStyle(style: TiConfigurationPopupSettingContentStyle?) {
    style ?: return
    binding.root.setBackgroundColor(style.backgroundColor)
    binding.titleText.setTextColor(style.titleColor)
    binding.timePeriodLabel.setTextColor(style.textColor)
    binding.standardDeviationLabel.setTextColor(style.textColor)
    binding.timePeriodInput.setTextColor(style.textColor)
    binding.standardDeviationInput.setTextColor(style.textColor)
    binding.timePeriodInput.background?.colorFilter =
      PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
    binding.standardDeviationInput.background?.colorFilter =
      PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
  }

  /**
   * The && stops at the first failing check, so when the period fails, checkDouble is never called
   * on the deviation field.
   */
  override fun isDataValid() =
    checkInt(binding.timePeriodInput, intArrayOf(1, 9999)) &&
      checkDouble(binding.standardDeviationInput, 
        doubleArrayOf(
          0.01, 10.0
        )
      )

  override fun getState(): BBState {
    val defColor = BBState.getDefault()
    defColor.timePeriod =
      binding.timePeriodInput.text.toString().toIntOrNull() ?: defColor.timePeriod
    defColor.standardDeviation =
      binding.standardDeviationInput.text.toString().toDoubleOrNull() ?: defColor.standardDeviation
    return defColor
  }

  override fun setState(state: BBState?) {
    state ?: return
    binding.timePeriodInput.setText(state.timePeriod.toString())
    // The deviation goes through formatRoundNumber with 2, while the period is written with plain
    // toString.
    binding.standardDeviationInput.setText(formatRoundNumber(state.standardDeviation, 2))
  }

}
