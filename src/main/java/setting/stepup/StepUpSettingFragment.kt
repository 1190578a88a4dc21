/*
 * Shows a pair of radio buttons for choosing step up or step down, mirroring
 * SettingHelper.buttonType, where 1 means step up. Tapping the button for the option that is not
 * selected checks its radio and passes the new value to SettingHelper.changeStepUpBtn.
 */
package setting.stepup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.StepUpSettingBinding
import com.dorravio.android.talrotia.setting.level_two.SettingBaseFragment
import com.dorravio.android.talrotia.setting.level_two.SettingHelper

class StepUpSettingFragment : SettingBaseFragment() {
    private var binding: StepUpSettingBinding? = null
    /**
     * The !! throws if this is read before onCreateView or after onDestroyView.
     */
    private val getBinding: StepUpSettingBinding
        get() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = StepUpSettingBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here releases the view hierarchy when the fragment outlives its
        // view.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any buttonType other than 1 shows step down as checked.
        if (SettingHelper.buttonType == 1) {
            getBinding.stepUpRadio.isChecked = true
            getBinding.stepDownRadio.isChecked = false
        } else {
            getBinding.stepUpRadio.isChecked = false
            getBinding.stepDownRadio.isChecked = true
        }
        getBinding.stepUpButton.setOnClickListener { onStepUpClicked(it) }
        getBinding.stepDownButton.setOnClickListener { onStepDownClicked(it) }
    }

    private fun onStepUpClicked(view: View) {
        // Acts only when the stored value is 0, so tapping step up while it is already selected
        // does nothing, and with a value other than 0 or 1 neither button changes anything.
        if (SettingHelper.buttonType == 0) {
            getBinding.stepUpRadio.isChecked = true
            getBinding.stepDownRadio.isChecked = false
            SettingHelper.changeStepUpBtn(1)
        }
    }

    private fun onStepDownClicked(view: View) {
        if (SettingHelper.buttonType == 1) {
            getBinding.stepUpRadio.isChecked = false
            getBinding.stepDownRadio.isChecked = true
            SettingHelper.changeStepUpBtn(0)
        }
    }
}
