/*
 * A checkable row that inflates a title text and a checkbox into itself and takes its initial
 * title, checked state and checkbox visibility from XML attributes. Every Checkable call goes to
 * the inner checkbox, so the checked state lives only there. Disabling the row greys its
 * background and hides the checkbox.
 */
package com.dorravio.android.talrotia.setting.level_two.notification

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout
import app.binding.SettingNotificationItemBinding
import com.dorravio.android.talrotia.R

class SettingNotificationItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Checkable {

    private val binding = SettingNotificationItemBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    init {
        // Any exception while reading the attributes is swallowed, so the row keeps whatever the
        // inflated layout defines.
        runCatching {
            // Attribute indices: 0 = checked, 1 = title, 2 = show checkbox
            context.obtainStyledAttributes(attrs, R.styleable.SettingNotificationItemView, defStyleAttr, 0).apply {
                getText(1)?.let { setTitle(it.toString()) }
                isChecked = getBoolean(0, false)
                // The checkbox is visible when the attribute is absent.
                setShowCheckbox(getBoolean(2, true))

                recycle()
            }
        }
    }

    override fun isChecked(): Boolean {
        return binding.checkBox.isChecked
    }

    override fun setChecked(checked: Boolean) {
        binding.checkBox.isChecked = checked
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Clickability follows the enabled flag, so a disabled row ignores taps.
        isClickable = enabled
        if (enabled) {
            background = null
        } else {
            setBackgroundColor(Color.parseColor("#F0F0F0"))
        }
        // Enabling always shows the checkbox, even if the XML attribute hid it. For example, show
        // checkbox = false followed by setEnabled(true) leaves it visible.
        setShowCheckbox(enabled)
    }

    fun setShowCheckbox(isShowCheckbox: Boolean) {
        binding.checkBox.visibility = if (isShowCheckbox) View.VISIBLE else View.GONE
    }

    fun setTitle(title: String?) {
        binding.textView.text = title
    }

    override fun toggle() {
        binding.checkBox.toggle()
    }
}
