/*
 * Provides the settings panel for an SmaState with four time-period fields and four show-line
 * checkboxes. The init block chains the four period fields through EditTextTag tags, sends their
 * focus changes and clicks to this view, and pairs each label with its checkbox. setState pushes a
 * state into the widgets, isDataValid checks the typed periods, and getState reads the widgets
 * back into a fresh default state, so a caller should validate before reading.
 * internalSetChartStyle only recolours widgets and never changes their values.
 */
package app.indicator.ui

import app.indicator.state.SmaState

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.widget.CompoundButtonCompat
import app.databinding.FourLineBinding
import app.style.TiConfigurationPopupSettingContentStyle
import app.ui.tag.EditTextTag

class FourLineSettingsView constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseTiInputView<SmaState>(context, attrs, defStyle) {

    @JvmField
    val binding = FourLineBinding.inflate(LayoutInflater.from(context), this, true)

    init {

        // Each field's tag names the field that follows it, in the order 1, 2, 3, 4; the last
        // field gets null, which ends the chain.
        binding.etTimePeriod1.apply {
            tag = EditTextTag(binding.etTimePeriod2)
            onFocusChangeListener = this@FourLineSettingsView
            setOnClickListener(this@FourLineSettingsView)
        }
        binding.etTimePeriod2.apply {
            tag = EditTextTag(binding.etTimePeriod3)
            onFocusChangeListener = this@FourLineSettingsView
            setOnClickListener(this@FourLineSettingsView)
        }
        binding.etTimePeriod3.apply {
            tag = EditTextTag(binding.etTimePeriod4)
            onFocusChangeListener = this@FourLineSettingsView
            setOnClickListener(this@FourLineSettingsView)
        }
        binding.etTimePeriod4.apply {
            tag = EditTextTag(null)
            onFocusChangeListener = this@FourLineSettingsView
            setOnClickListener(this@FourLineSettingsView)
        }

        // Each show-line label is given the checkbox with the same number as its delegateView, so
        // label and box stay paired one to one.
        binding.tvShowLine1.delegateView = binding.cbShowLine1
        binding.tvShowLine2.delegateView = binding.cbShowLine2
        binding.tvShowLine3.delegateView = binding.cbShowLine3
        binding.tvShowLine4.delegateView = binding.cbShowLine4

        // Called only after all four fields are wired, so the panel starts with no field focused.
        hideSoftInput(binding.etTimePeriod1, binding.etTimePeriod2, binding.etTimePeriod3, binding.etTimePeriod4)
        clearFocus()
    }

    /**
     * Colours are applied only for a non-null style; a null style leaves the current look as it
     * is.
     */
    override fun internalSetChartStyle(style: TiConfigurationPopupSettingContentStyle?) {
        if (null != style) {
            binding.root.setBackgroundColor(style.backgroundColor)
            binding.tvTitle.setTextColor(style.titleColor)

            binding.tvShowLine1.setTextColor(style.textColor)
            binding.tvShowLine2.setTextColor(style.textColor)
            binding.tvShowLine3.setTextColor(style.textColor)
            binding.tvShowLine4.setTextColor(style.textColor)


            // A custom checkbox drawable takes priority: setButtonDrawable returns Unit, so run
            // executes only when checkBoxDrawable is null, and a style with both set uses just the
            // drawable.
            style.checkBoxDrawable?.let {
                binding.cbShowLine1.setButtonDrawable(it)
                binding.cbShowLine2.setButtonDrawable(it)
                binding.cbShowLine3.setButtonDrawable(it)
                binding.cbShowLine4.setButtonDrawable(it)
            } ?: run {
                style.checkBoxTint?.let {
                    CompoundButtonCompat.setButtonTintList(binding.cbShowLine1, it)
                    CompoundButtonCompat.setButtonTintList(binding.cbShowLine2, it)
                    CompoundButtonCompat.setButtonTintList(binding.cbShowLine3, it)
                    CompoundButtonCompat.setButtonTintList(binding.cbShowLine4, it)
                }
            }

            binding.etTimePeriod1.setTextColor(style.textColor)
            binding.etTimePeriod2.setTextColor(style.textColor)
            binding.etTimePeriod3.setTextColor(style.textColor)
            binding.etTimePeriod4.setTextColor(style.textColor)
            // Multiplies the field's existing background by the style colour; the safe call skips
            // any field that has no background drawable.
            binding.etTimePeriod1.background?.colorFilter = PorterDuffColorFilter(
                style.editTextBackgroundColor,
                PorterDuff.Mode.MULTIPLY
            )
            binding.etTimePeriod2.background?.colorFilter = PorterDuffColorFilter(
                style.editTextBackgroundColor,
                PorterDuff.Mode.MULTIPLY
            )
            binding.etTimePeriod3.background?.colorFilter = PorterDuffColorFilter(
                style.editTextBackgroundColor,
                PorterDuff.Mode.MULTIPLY
            )
            binding.etTimePeriod4.background?.colorFilter = PorterDuffColorFilter(
                style.editTextBackgroundColor,
                PorterDuff.Mode.MULTIPLY
            )

        }
    }

    /**
     * Each field must pass checkInt with the bounds 1 and 9999; && stops at the first failing
     * field, so later fields are not checked.
     */
    override fun isDataValid(): Boolean {
        val rangeOfValue = intArrayOf(1, 9999)
        return checkInt(binding.etTimePeriod1, rangeOfValue)
                && checkInt(binding.etTimePeriod2, rangeOfValue)
                && checkInt(binding.etTimePeriod3, rangeOfValue)
                && checkInt(binding.etTimePeriod4, rangeOfValue)
    }

    /**
     * Starts from SmaState.getDefault() so each unparsable entry falls back on its own: empty
     * text, "abc" or "99999999999" (beyond Int range) make toIntOrNull return null and keep that
     * field's default, while "20" becomes 20.
     */
    override fun getState(): SmaState {
        return SmaState.getDefault().apply {
            timePeriod1 = binding.etTimePeriod1.text?.toString()?.toIntOrNull() ?: timePeriod1
            timePeriod2 = binding.etTimePeriod2.text?.toString()?.toIntOrNull() ?: timePeriod2
            timePeriod3 = binding.etTimePeriod3.text?.toString()?.toIntOrNull() ?: timePeriod3
            timePeriod4 = binding.etTimePeriod4.text?.toString()?.toIntOrNull() ?: timePeriod4

            isShowLine1 = binding.cbShowLine1.isChecked
            isShowLine2 = binding.cbShowLine2.isChecked
            isShowLine3 = binding.cbShowLine3.isChecked
            isShowLine4 = binding.cbShowLine4.isChecked
        }
    }

    /**
     * A null state leaves every widget unchanged; otherwise the checkboxes are set first, then
     * each period is written as its decimal string, which getState can parse back to the same
     * number.
     */
    override fun setState(state: SmaState?) {
        if (state != null) {
            binding.cbShowLine1.isChecked = state.isShowLine1
            binding.cbShowLine2.isChecked = state.isShowLine2
            binding.cbShowLine3.isChecked = state.isShowLine3
            binding.cbShowLine4.isChecked = state.isShowLine4

            binding.etTimePeriod1.setText(state.timePeriod1.toString())
            binding.etTimePeriod2.setText(state.timePeriod2.toString())
            binding.etTimePeriod3.setText(state.timePeriod3.toString())
            binding.etTimePeriod4.setText(state.timePeriod4.toString())
        }
    }
}
