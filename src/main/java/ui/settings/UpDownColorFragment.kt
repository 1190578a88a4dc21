/*
 * Settings screen where the user chooses whether rising prices are shown red or green. When the
 * view is created it reads the stored choice, puts a tick on the matching option image and listens
 * for clicks on the two option views. A click that changes the choice moves the tick and passes
 * the new choice to SettingHelper. The binding exists only between onCreateView and onDestroyView,
 * so binding access outside that span throws.
 */
package ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.FragmentUpDownColorBinding
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.setting.level_two.SettingBaseFragment
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.talrotia.library.external.utils.SettingLibHelper

class UpDownColorFragment : SettingBaseFragment(), View.OnClickListener {

    private var _binding: FragmentUpDownColorBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView.
     */
    val binding get() = _binding!!

    /**
     * Mirrors the choice on screen, so tapping the option that is already selected does nothing.
     */
    private var isRedUp = false

    fun setRedUp() {
        if (!isRedUp) {
            updateColors(true)
            // SettingHelper receives 0 for red-up here and 1 for green-up below.
            SettingHelper.changeUpDownColorFromSetting(0)
        }
    }

    fun setGreenUp() {
        if (isRedUp) {
            updateColors(false)
            SettingHelper.changeUpDownColorFromSetting(1)
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            // Clicks on c select green-up and clicks on e select red-up; any other view is
            // ignored.
            binding.c -> setGreenUp()
            binding.e -> setRedUp()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentUpDownColorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not keep the destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isRedUp = SettingLibHelper.isUpDownColorRedUp()
        // Runs before the listeners are attached, so the ticks already show the stored choice.
        updateColors(isRedUp)
        binding.c.setOnClickListener(this)
        binding.e.setOnClickListener(this)
    }

    fun updateColors(isRedUp: Boolean) {
        // Updating the flag here keeps setRedUp and setGreenUp consistent without setting it
        // themselves.
        this.isRedUp = isRedUp
        // The tick goes on d when red is up and on b otherwise, and the other image gets the
        // transparent colour.
        val (drawableRedId, drawableGreyId) = when (isRedUp) {
            true -> tickDrawableRes to transparentColorRes
            else -> transparentColorRes to tickDrawableRes
        }
        binding.d.setImageResource(drawableRedId)
        binding.b.setImageResource(drawableGreyId)
    }

    companion object {
        private val tickDrawableRes = R.drawable.com_talrotia_tick_dropdown
        private val transparentColorRes = R.color.com_talrotia_transparent
    }
}
