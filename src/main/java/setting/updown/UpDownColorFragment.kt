/*
 * Settings screen that chooses between a red-up and a green-up colour mode. When the view is
 * created, the saved choice is read from SettingLibHelper and shown as a tick image on one of two
 * rows. A tap on a row moves the tick and saves the new choice through SettingHelper. Nothing is
 * saved when the tapped row is already the chosen one.
 */
package setting.updown

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.UpDownColorBinding
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.setting.level_two.SettingBaseFragment
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.talrotia.library.external.utils.SettingLibHelper

class UpDownColorFragment: SettingBaseFragment(), View.OnClickListener {

    companion object {
        /**
         * Tick drawable for the chosen row, while the other row gets the transparent colour as its
         * image.
         */
        private val dropdownTickRes = R.drawable.com_talrotia_tick_dropdown
        private val transparentColorRes = R.color.com_talrotia_transparent
    }

    private var binding: UpDownColorBinding? = null
    private val getBinding
        get() = binding!!

    /**
     * Local copy of the saved choice, checked before saving so that repeated taps on the chosen
     * row do nothing.
     */
    private var redUp = false

    /**
     * true ticks the red-up row and blanks the green-up row, false does the opposite, and either
     * way redUp is updated to match.
     */
    private fun updateColors(p: Boolean) {
        redUp = p
        val (redUpRes, greenUpRes) = if (p) {
            dropdownTickRes to transparentColorRes
        } else {
            transparentColorRes to dropdownTickRes
        }
        getBinding.redUp.setImageResource(redUpRes)
        getBinding.greenUp.setImageResource(greenUpRes)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = UpDownColorBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that any later use of getBinding throws instead of touching a destroyed view.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        redUp = SettingLibHelper.isUpDownColorRedUp()
        updateColors(redUp)

        getBinding.greenUpLayout.setOnClickListener(this)
        getBinding.redUpLayout.setOnClickListener(this)
    }

    private fun selectGreenUp() {
        if (redUp) {
            updateColors(false)
            // Green-up is saved as 1, and red-up is saved as 0 below.
            SettingHelper.changeUpDownColorFromSetting(1)
        }
    }

    private fun selectRedUp() {
        if (!redUp) {
            updateColors(true)
            SettingHelper.changeUpDownColorFromSetting(0)
        }
    }

    /**
     * Clicks are matched by view identity against the two row layouts, and any other view is
     * ignored.
     */
    override fun onClick(v: View?) {
        when(v) {
            getBinding.greenUpLayout -> selectGreenUp()
            getBinding.redUpLayout -> selectRedUp()
        }
    }
}
