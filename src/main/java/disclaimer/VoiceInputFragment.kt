/*
 * Settings screen with three voice-input language options, stored as indices 0–2 in
 * SettingHelper.voiceInputLan. The layout comes from VoiceInputBinding, which is held in _binding
 * between onCreateView and onDestroyView. Each row's click listener goes through a companion
 * function to setVoiceLanguage. That method stores a new index via
 * SettingHelper.changeVoiceInputLan and then calls changeState.
 */
package disclaimer

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.talrotia.library.mq.basefragments.RefreshContentFragment

import app.binding.VoiceInputBinding

class VoiceInputFragment: RefreshContentFragment() {

    override fun _refreshUI(msg: Message) {}

    companion object {
        val transparentColor = R.color.com_talrotia_transparent
        val selectedIcon = R.drawable.com_talrotia_tick_dropdown

        /**
         * The first, second and third rows map to indices 0, 1 and 2 respectively.
         */
        @JvmStatic
        fun onFirstOptionClick(it: VoiceInputFragment, view: View) {
            it.setVoiceLanguage(0)
        }

        @JvmStatic
        fun onSecondOptionClick(it: VoiceInputFragment, view: View) {
            it.setVoiceLanguage(1)
        }

        @JvmStatic
        fun onThirdOptionClick(it: VoiceInputFragment, view: View) {
            it.setVoiceLanguage(2)
        }
    }

    private var _binding: VoiceInputBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, because
     * _binding is null at those times.
     */
    val binding get() = _binding!!

    fun setVoiceLanguage(newLang: Int) {
        // Choosing the index that is already current returns without storing or redrawing.
        if (SettingHelper.voiceInputLan == newLang) {
            //do nothing
        } else {
            SettingHelper.changeVoiceInputLan(newLang)
            changeState()
        }
    }

    private fun changeState() {
        val x = SettingHelper.voiceInputLan
        // An index outside 0–2 falls back to the first option.
        val selectedView = when(x) {
            0 -> binding.ivFirstOption
            1 -> binding.ivSecondOption
            2 -> binding.ivThirdOption
            else -> binding.ivFirstOption
        }
        val zipped = listOf(binding.ivFirstOption, binding.ivSecondOption, binding.ivThirdOption)
        for (view: View in zipped) {
            // the ids are compared, but the icons are left as they are
            if (view.id == selectedView.id) {
            }
        }
    }

    override fun sendRequest(isManualRefresh: Boolean) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is created here and released in onDestroyView, so the fragment does not keep
        // a destroyed view hierarchy.
        _binding = VoiceInputBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        changeState()
        binding.layoutFirstOption.setOnClickListener { view -> onFirstOptionClick(this, view) }
        binding.layoutSecondOption.setOnClickListener { view -> onSecondOptionClick(this, view) }
        binding.layoutThirdOption.setOnClickListener { view -> onThirdOptionClick(this, view) }
    }
}
