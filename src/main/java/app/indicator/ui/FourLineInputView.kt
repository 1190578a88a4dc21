/*
 * Edits an EMAState made of four whole-number time periods and four flags that decide whether each
 * line is shown. Construction inflates the layout and chains the four period inputs through their
 * EditTextTag tags. It also routes their focus and clicks to this view and lets each line label
 * point to its checkbox through delegateView. Styling, validation, reading and writing all treat
 * the four rows alike and touch every row by its index 1 to 4. A row added or removed therefore
 * has to be handled in each of those methods.
 */
package app.indicator.ui

import app.indicator.state.EMAState

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.widget.CompoundButtonCompat
import app.databinding.FourLineInputBinding
import app.style.TiConfigurationPopupSettingContentStyle
import app.ui.tag.EditTextTag

/**
 * Editor for a EMAState: four periods, each with a show flag for its line.
 */
class FourLineInputView(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : BaseTiInputView<EMAState>(context, attrs, defStyleAttr) {

  /**
   * Declared before init so that it is already inflated when init reads it.
   */
  @JvmField
  val binding = FourLineInputBinding.inflate(LayoutInflater.from(getContext()), this, true)

  init {
    // Tags run from period 1 to 2 to 3 to 4, and the fourth gets null as the end of the chain.
    binding.timePeriod1Input.tag = EditTextTag(binding.timePeriod2Input)
    binding.timePeriod2Input.tag = EditTextTag(binding.timePeriod3Input)
    binding.timePeriod3Input.tag = EditTextTag(binding.timePeriod4Input)
    binding.timePeriod4Input.tag = EditTextTag(null)
    binding.timePeriod1Input.onFocusChangeListener = this
    binding.timePeriod2Input.onFocusChangeListener = this
    binding.timePeriod3Input.onFocusChangeListener = this
    binding.timePeriod4Input.onFocusChangeListener = this
    binding.timePeriod1Input.setOnClickListener(this)
    binding.timePeriod2Input.setOnClickListener(this)
    binding.timePeriod3Input.setOnClickListener(this)
    binding.timePeriod4Input.setOnClickListener(this)
    // Each label's delegateView is the checkbox of the same row, so line1Label pairs with
    // line1CheckBox and so on.
    binding.line1Label.delegateView = binding.line1CheckBox
    binding.line2Label.delegateView = binding.line2CheckBox
    binding.line3Label.delegateView = binding.line3CheckBox
    binding.line4Label.delegateView = binding.line4CheckBox
    hideSoftInput(
      binding.timePeriod1Input,
      binding.timePeriod2Input,
      binding.timePeriod3Input,
      binding.timePeriod4Input
    )
    clearFocus()
  }

  override fun internalSetChartStyle(style: TiConfigurationPopupSettingContentStyle?) {
    style ?: return
    binding.root.setBackgroundColor(style.backgroundColor)
    binding.titleText.setTextColor(style.titleColor)
    binding.line1Label.setTextColor(style.textColor)
    binding.line2Label.setTextColor(style.textColor)
    binding.line3Label.setTextColor(style.textColor)
    binding.line4Label.setTextColor(style.textColor)
    val checkBoxDrawable = style.checkBoxDrawable
    // When a checkbox drawable is given, all four boxes get it as a resource id. The tint is
    // consulted only when no drawable is set.
    if (checkBoxDrawable != null) {
      binding.line1CheckBox.setButtonDrawable(checkBoxDrawable.toInt())
      binding.line2CheckBox.setButtonDrawable(checkBoxDrawable.toInt())
      binding.line3CheckBox.setButtonDrawable(checkBoxDrawable.toInt())
      binding.line4CheckBox.setButtonDrawable(checkBoxDrawable.toInt())
    } else {
      val checkBoxTint = style.checkBoxTint
      if (checkBoxTint != null) {
        CompoundButtonCompat.setButtonTintList(binding.line1CheckBox, checkBoxTint)
        CompoundButtonCompat.setButtonTintList(binding.line2CheckBox, checkBoxTint)
        CompoundButtonCompat.setButtonTintList(binding.line3CheckBox, checkBoxTint)
        CompoundButtonCompat.setButtonTintList(binding.line4CheckBox, checkBoxTint)
      }
    }
    binding.timePeriod1Input.setTextColor(style.textColor)
    binding.timePeriod2Input.setTextColor(style.textColor)
    binding.timePeriod3Input.setTextColor(style.textColor)
    binding.timePeriod4Input.setTextColor(style.textColor)
    binding.timePeriod1Input.background?.colorFilter =
      PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
    binding.timePeriod2Input.background?.colorFilter =
      PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
    binding.timePeriod3Input.background?.colorFilter =
      PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
    binding.timePeriod4Input.background?.colorFilter =
      PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
  }

  /**
   * The four checks are joined with &&, so evaluation stops at the first failing period and the
   * later fields are not checked.
   */
  override fun isDataValid() =
    (checkInt(binding.timePeriod1Input, intArrayOf(1, 9999)) &&
      checkInt(binding.timePeriod2Input, intArrayOf(1, 9999)) &&
      checkInt(binding.timePeriod3Input, intArrayOf(1, 9999)) &&
      checkInt(binding.timePeriod4Input, intArrayOf(1, 9999)))

  override fun getState(): EMAState {
    val defColor = EMAState.getDefault()
    defColor.timePeriod1 = binding.timePeriod1Input.text.toString().toIntOrNull() ?: defColor.timePeriod1
    // Each period falls back on its own default separately. Texts "20", "", "x", "50" give 20,
    // default, default, 50.
    defColor.timePeriod2 =
      binding.timePeriod2Input.text.toString().toIntOrNull() ?: defColor.timePeriod2
    defColor.timePeriod3 =
      binding.timePeriod3Input.text.toString().toIntOrNull() ?: defColor.timePeriod3
    defColor.timePeriod4 =
      binding.timePeriod4Input.text.toString().toIntOrNull() ?: defColor.timePeriod4
    // The flags need no fallback because isChecked is always a plain boolean.
    defColor.isShowLine1 = binding.line1CheckBox.isChecked
    defColor.isShowLine2 = binding.line2CheckBox.isChecked
    defColor.isShowLine3 = binding.line3CheckBox.isChecked
    defColor.isShowLine4 = binding.line4CheckBox.isChecked
    return defColor
  }

  override fun setState(state: EMAState?) {
    state ?: return
    // A null state has already returned above. Otherwise the flags are set first and then the
    // period texts.
    binding.line1CheckBox.isChecked = state.isShowLine1
    binding.line2CheckBox.isChecked = state.isShowLine2
    binding.line3CheckBox.isChecked = state.isShowLine3
    binding.line4CheckBox.isChecked = state.isShowLine4

    binding.timePeriod1Input.setText(state.timePeriod1.toString())
    binding.timePeriod2Input.setText(state.timePeriod2.toString())
    binding.timePeriod3Input.setText(state.timePeriod3.toString())
    binding.timePeriod4Input.setText(state.timePeriod4.toString())
  }
}
