/*
 * Lets the user pick block type 2 or 3 with two mutually exclusive checkboxes, backed by
 * SettingHelper. onViewCreated copies the stored value into the checkboxes and wires both rows. A
 * tap on an unchecked row updates both boxes and calls changeBlockType. The binding exists only
 * between onCreateView and onDestroyView.
 */
package app.settings.blocktype

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.FragmentBlockTypeBinding
import com.dorravio.android.talrotia.setting.level_two.SettingBaseFragment
import com.dorravio.android.talrotia.setting.level_two.SettingHelper

class BlockTypeFragment : SettingBaseFragment() {

    private var _binding: FragmentBlockTypeBinding? = null

    /**
     * Throws when _binding is null, which is the case before onCreateView and after onDestroyView.
     */
    private val binding: FragmentBlockTypeBinding
        get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBlockTypeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any value other than 2 or 3 leaves both checkboxes as the layout sets them.
        when(SettingHelper.blockType) {
            2 -> {
                binding.checkBlockType2.isChecked = true
                binding.checkBlockType3.isChecked = false
            }
            3 -> {
                binding.checkBlockType2.isChecked = false
                binding.checkBlockType3.isChecked = true
            }
        }
        binding.layoutBlockType2.setOnClickListener { selectBlockType2() }
        binding.layoutBlockType3.setOnClickListener { selectBlockType3() }
    }

    private fun selectBlockType2() {
        // Tapping the row that is already selected does nothing, so changeBlockType is not called
        // again for the same value.
        if(!binding.checkBlockType2.isChecked) {
            binding.checkBlockType2.isChecked = true
            binding.checkBlockType3.isChecked = false
            SettingHelper.changeBlockType(2)
        }
    }

    private fun selectBlockType3() {
        if(!binding.checkBlockType3.isChecked) {
            binding.checkBlockType2.isChecked = false
            binding.checkBlockType3.isChecked = true
            SettingHelper.changeBlockType(3)
        }
    }
}
