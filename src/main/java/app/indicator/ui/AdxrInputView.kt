/*
 * Provides an editing panel for a DMIState with one whole-number time period and a checkbox that
 * sets isShowADXR. Construction inflates the layout into this view, and init routes the period
 * field's focus and clicks to this view. setState copies a state into the widgets. getState builds
 * a fresh default state and overwrites it from the widgets, while isDataValid checks the period on
 * its own.
 */
package app.indicator.ui

import app.indicator.state.DMIState

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.widget.CompoundButtonCompat
import app.databinding.AdxrInputBinding
import app.style.TiConfigurationPopupSettingContentStyle
import app.ui.tag.EditTextTag

class AdxrInputView(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : BaseTiInputView<DMIState>(context, attrs, defStyleAttr) {

  /**
   * Property initializers and init blocks run in declaration order, so this inflation must stay
   * above init, which reads the binding. Passing true attaches the inflated layout to this view.
   */
  @JvmField
  val binding = AdxrInputBinding.inflate(LayoutInflater.from(getContext()), this, true)

  init {
    binding.timePeriodInput.tag = EditTextTag(null)
    binding.timePeriodInput.onFocusChangeListener = this
    binding.timePeriodInput.setOnClickListener(this)
    binding.showAdxrLabel.delegateView = binding.showAdxrCheckBox
    hideSoftInput(binding.timePeriodInput)
    clearFocus()
  }

  override fun internalSetChartStyle(style: TiConfigurationPopupSettingContentStyle?) {
    style ?: return
    binding.root.setBackgroundColor(style.backgroundColor)
    binding.titleText.setTextColor(style.titleColor)
    binding.timePeriodLabel.setTextColor(style.textColor)
    binding.timePeriodInput.setTextColor(style.textColor)
    binding.timePeriodInput.background?.colorFilter =
      PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)

    binding.showAdxrLabel.setTextColor(style.textColor)
    val checkBoxDrawable = style.checkBoxDrawable
    // Only one of the two is applied. A set drawable is passed as a resource id and wins, and the
    // tint is then ignored. With neither set, the checkbox keeps its current look.
    if (checkBoxDrawable != null) {
      binding.showAdxrCheckBox.setButtonDrawable(checkBoxDrawable.toInt())
    } else {
      val checkBoxTint = style.checkBoxTint
      if (checkBoxTint != null) {
        CompoundButtonCompat.setButtonTintList(binding.showAdxrCheckBox, checkBoxTint)
      }
    }
  }

  override fun isDataValid() = checkInt(binding.timePeriodInput, intArrayOf(1, 9999))

  override fun getState(): DMIState {
    val defColor = DMIState.getDefault()
    // toIntOrNull gives null for empty text, non-digits or numbers beyond the Int range, so ""
    // keeps the default period. No range check happens here.
    defColor.timePeriod =
      binding.timePeriodInput.text.toString().toIntOrNull() ?: defColor.timePeriod
    defColor.isShowADXR = binding.showAdxrCheckBox.isChecked
    return defColor
  }

  override fun setState(state: DMIState?) {
    // A null state leaves the current inputs untouched.
    state ?: return
    binding.timePeriodInput.setText(state.timePeriod.toString())
    binding.showAdxrCheckBox.isChecked = state.isShowADXR
  }

}
