/*
 * Shows two mutually exclusive options tied to SettingHelper.buttonType, with left meaning 1 and
 * right meaning 0. Tapping an option's layout acts only when the other option is active: it
 * updates both check boxes and calls SettingHelper.changeStepUpBtn with the new value. The view
 * binding exists only between onCreateView and onDestroyView.
 */
package app.settings2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.SettingStepUpBtnBinding
import com.dorravio.android.talrotia.setting.level_two.SettingBaseFragment
import com.dorravio.android.talrotia.setting.level_two.SettingHelper

class StepUpFragment : SettingBaseFragment() {

    private var _binding: SettingStepUpBtnBinding? = null
    /**
     * Throws if used after onDestroyView has cleared _binding.
     */
    private val binding get() = _binding!!
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SettingStepUpBtnBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive by the fragment.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any value other than 1 selects the right option, not only 0.
        if (SettingHelper.buttonType == 1) {
            binding.settingLeftPlus.isChecked = true
            binding.settingRightPlus.isChecked = false
        } else {
            binding.settingLeftPlus.isChecked = false
            binding.settingRightPlus.isChecked = true
        }

        binding.settingLeftPlusLayout.setOnClickListener {
            // Acts only when the type is currently 0, so tapping the already selected left option
            // changes nothing.
            if (SettingHelper.buttonType == 0) {
                binding.settingLeftPlus.isChecked = true
                binding.settingRightPlus.isChecked = false
                SettingHelper.changeStepUpBtn(1)
            }
        }

        binding.settingRightPlusLayout.setOnClickListener {
            if (SettingHelper.buttonType == 1) {
                binding.settingLeftPlus.isChecked = false
                binding.settingRightPlus.isChecked = true
                SettingHelper.changeStepUpBtn(0)
            }
        }

    }
}
