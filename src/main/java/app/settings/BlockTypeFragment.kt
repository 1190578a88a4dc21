/*
 * Shows a settings screen with two mutually exclusive choices, block type 2 and block type 3. When
 * the view is created, the stored SettingHelper.blockType checks one of them. Tapping a row checks
 * it, unchecks the other and saves the new type.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.SettingMyGroupBinding
import com.dorravio.android.talrotia.setting.level_two.SettingBaseFragment
import com.dorravio.android.talrotia.setting.level_two.SettingHelper

class BlockTypeFragment : SettingBaseFragment() {
    private var binding: SettingMyGroupBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, since binding is null outside the
     * view's lifetime.
     */
    private val kBinding: SettingMyGroupBinding get() = binding!!
    /**
     * Does nothing when the button is already checked, so repeated taps do not call
     * changeBlockType again.
     */
    private fun selectType2(v: View?) {
        if (!kBinding.settingBtnTwo.isChecked) {
            kBinding.settingBtnTwo.isChecked = true
            kBinding.settingBtnThree.isChecked = false
            SettingHelper.changeBlockType(2)
        }
    }
    private fun selectType3(v: View?) {
        if (!kBinding.settingBtnThree.isChecked) {
            kBinding.settingBtnTwo.isChecked = false
            kBinding.settingBtnThree.isChecked = true
            SettingHelper.changeBlockType(3)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SettingMyGroupBinding.inflate(inflater, container, false)
        return kBinding.root
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Released so the fragment keeps no views after they are destroyed.
        binding = null
    }
    override fun onViewCreated( view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val type = SettingHelper.blockType
        // Any stored value other than 2 or 3 leaves both buttons as the layout inflated them.
        if (type == 2) {
            kBinding.settingBtnTwo.isChecked = true
            kBinding.settingBtnThree.isChecked = false
        } else if (type == 3) {
            kBinding.settingBtnTwo.isChecked = false
            kBinding.settingBtnThree.isChecked = true
        }
        kBinding.settingTwoLayout.setOnClickListener { v: View -> selectType2(v) }
        kBinding.settingThreeLayout.setOnClickListener { v: View -> selectType3(v) }
    }
}
