/*
 * Edits the three KDJ day counts in a KDJState through three whole-number inputs. Construction
 * inflates the layout, chains rsvDay to kDay to dDay through EditTextTag tags, and sends their
 * focus and click events to this view. setState writes each count as text. getState reads the
 * counts back into a fresh default, keeping the default for any field whose text is not a valid
 * Int.
 */
package app.indicator.ui

import app.indicator.state.KDJState

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import app.databinding.KdjInputBinding
import app.style.TiConfigurationPopupSettingContentStyle
import app.ui.tag.EditTextTag

/**
 * Editor for rsvDay, kDay and dDay, stored in a KDJState.
 */
class KdjInputView(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : BaseTiInputView<KDJState>(context, attrs, defStyleAttr) {

  @JvmField
  val binding = KdjInputBinding.inflate(LayoutInflater.from(getContext()), this, true)

  init {
    binding.rsvDayInput.tag = EditTextTag(binding.kDayInput)
    binding.kDayInput.tag = EditTextTag(binding.dDayInput)
    binding.dDayInput.tag = EditTextTag(null)
    binding.rsvDayInput.onFocusChangeListener = this
    binding.kDayInput.onFocusChangeListener = this
    binding.dDayInput.onFocusChangeListener = this
    binding.rsvDayInput.setOnClickListener(this)
    binding.kDayInput.setOnClickListener(this)
    binding.dDayInput.setOnClickListener(this)
    hideSoftInput(binding.rsvDayInput, binding.kDayInput, binding.dDayInput)
    clearFocus()
  }

  override fun internalSetChartStyle(style: TiConfigurationPopupSettingContentStyle?) {
    style ?: return
    // A null style has returned above, leaving all colors as they were.
    binding.root.setBackgroundColor(style.backgroundColor)
    binding.titleText.setTextColor(style.titleColor)

    binding.rsvDayLabel.setTextColor(style.textColor)
    binding.kDayLabel.setTextColor(style.textColor)
    binding.dDayLabel.setTextColor(style.textColor)
    binding.rsvDayInput.setTextColor(style.textColor)
    binding.kDayInput.setTextColor(style.textColor)
    binding.dDayInput.setTextColor(style.textColor)
    binding.rsvDayInput.background?.colorFilter =
      PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
    binding.kDayInput.background?.colorFilter =
      PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
    binding.dDayInput.background?.colorFilter =
      PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
  }

  /**
   * Here the lower value passed to checkInt is 2, not 1 as in the other input views, for all three
   * fields.
   */
  override fun isDataValid() =
    checkInt(binding.rsvDayInput, intArrayOf(2, 9999)) &&
      checkInt(binding.kDayInput, intArrayOf(2, 9999)) &&
      checkInt(binding.dDayInput, intArrayOf(2, 9999))

  override fun getState(): KDJState {
    val defColor = KDJState.getDefault()
    // getState applies no range check, so text "1" gives rsvDay 1 whatever isDataValid says about
    // it.
    defColor.rsvDay = binding.rsvDayInput.text.toString().toIntOrNull() ?: defColor.rsvDay
    defColor.kDay = binding.kDayInput.text.toString().toIntOrNull() ?: defColor.kDay
    defColor.dDay = binding.dDayInput.text.toString().toIntOrNull() ?: defColor.dDay
    return defColor
  }

  override fun setState(state: KDJState?) {
    state ?: return
    // Counts are written with plain toString, so the text round-trips through toIntOrNull in
    // getState.
    binding.rsvDayInput.setText(state.rsvDay.toString())
    binding.kDayInput.setText(state.kDay.toString())
    binding.dDayInput.setText(state.dDay.toString())
  }
}
