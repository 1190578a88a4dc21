/*
 * Edits a MACDState made of three whole-number fields: timePeriod1, timePeriod2 and diff.
 * Construction inflates the layout, gives each field's tag an EditTextTag built from the following
 * field, and routes focus and clicks to this view. The style hook recolors every label and input.
 * getState starts from MACDState.getDefault() and replaces each field it can parse, so the three
 * values are read independently and no relation between the two periods is checked.
 */
package app.indicator.ui

import app.indicator.state.MACDState

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import app.databinding.DiffInputBinding
import app.style.TiConfigurationPopupSettingContentStyle
import app.ui.tag.EditTextTag

/**
 * Editor for a MACDState: two time periods and a diff, all whole numbers.
 */
class DiffInputView(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : BaseTiInputView<MACDState>(context, attrs, defStyleAttr) {

  @JvmField
  val binding = DiffInputBinding.inflate(LayoutInflater.from(getContext()), this, true)

  init {
    // The tags give the order timePeriod1, timePeriod2, diff, with null after the last field.
    binding.timePeriod1Input.tag = EditTextTag(binding.timePeriod2Input)
    binding.timePeriod2Input.tag = EditTextTag(binding.diffInput)
    binding.diffInput.tag = EditTextTag(null)
    binding.timePeriod1Input.onFocusChangeListener = this
    binding.timePeriod2Input.onFocusChangeListener = this
    binding.diffInput.onFocusChangeListener = this
    binding.timePeriod1Input.setOnClickListener(this)
    binding.timePeriod2Input.setOnClickListener(this)
    binding.diffInput.setOnClickListener(this)
    hideSoftInput(binding.timePeriod1Input, binding.timePeriod2Input, binding.diffInput)
    clearFocus()
  }

  override fun internalSetChartStyle(style: TiConfigurationPopupSettingContentStyle?) {
    style ?: return
    binding.root.setBackgroundColor(style.backgroundColor)
    binding.titleText.setTextColor(style.titleColor)
    binding.timePeriod1Label.setTextColor(style.textColor)
    binding.timePeriod2Label.setTextColor(style.textColor)
    binding.diffLabel.setTextColor(style.textColor)
    binding.timePeriod1Input.setTextColor(style.textColor)
    binding.timePeriod2Input.setTextColor(style.textColor)
    binding.diffInput.setTextColor(style.textColor)
    // A null background skips the filter through the safe call. MULTIPLY blends the drawable's
    // pixels with editTextBackgroundColor instead of replacing them.
    binding.timePeriod1Input.background?.colorFilter =
      PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
    binding.timePeriod2Input.background?.colorFilter =
      PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
    binding.diffInput.background?.colorFilter =
      PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
  }

  /**
   * All three fields get the same bounds pair, and nothing requires timePeriod1 to be smaller than
   * timePeriod2.
   */
  override fun isDataValid() =
    checkInt(binding.timePeriod1Input, intArrayOf(1, 9999)) &&
      checkInt(binding.timePeriod2Input, intArrayOf(1, 9999)) &&
      checkInt(binding.diffInput, intArrayOf(1, 9999))

  override fun getState(): MACDState {
    val defColor = MACDState.getDefault()
    defColor.timePeriod1 = binding.timePeriod1Input.text.toString().toIntOrNull() ?: defColor.timePeriod1
    defColor.timePeriod2 = binding.timePeriod2Input.text.toString().toIntOrNull() ?: defColor.timePeriod2
    // For instance, diff text "12" becomes 12, while "12.5" fails toIntOrNull and the default diff
    // is kept.
    defColor.diff = binding.diffInput.text.toString().toIntOrNull() ?: defColor.diff
    return defColor
  }

  /**
   * A null state returns at once and leaves the three fields unchanged.
   */
  override fun setState(state: MACDState?) {
    state ?: return
    binding.timePeriod1Input.setText(state.timePeriod1.toString())
    binding.timePeriod2Input.setText(state.timePeriod2.toString())
    binding.diffInput.setText(state.diff.toString())
  }
}
