/*
 * Lets the user choose the voice input language from three rows, stored in
 * SettingHelper.voiceInputLan as 0, 1 or 2. Each row's click listener calls setVoiceInputLanguage
 * with its code, which saves a changed value through SettingHelper.changeVoiceInputLan and redraws
 * with changeState. changeState reads the stored code back and puts the tick background on the
 * matching button only.
 */
package app.setting.ui

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.VoiceInputBinding
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.talrotia.library.mq.basefragments.RefreshContentFragment

class VoiceInputLanguageFragment : RefreshContentFragment() {
    private var binding: VoiceInputBinding? = null
    private val requireBinding get() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = VoiceInputBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        changeState()
        // Function references adapt the selectors, which take a View, to OnClickListener.
        requireBinding.tcLayout.setOnClickListener(::selectLanguageZero)
        requireBinding.scLayout.setOnClickListener(::selectLanguageOne)
        requireBinding.enLayout.setOnClickListener(::selectLanguageTwo)
    }

    override fun _refreshUI(msg: Message) {

    }

    override fun sendRequest(isManualRefresh: Boolean) {

    }

    private fun changeState() {
        // Any code other than 1 or 2, including unexpected values, selects tcBtn, so the first row
        // acts as the default.
        val checkView = when (SettingHelper.voiceInputLan) {
            1 -> requireBinding.scBtn
            2 -> requireBinding.enBtn
            else -> requireBinding.tcBtn
        }

        // each button shows the tick only when it is the selected one
        listOf(
            requireBinding.tcBtn,
            requireBinding.scBtn,
            requireBinding.enBtn
        ).forEach { btn ->
            btn.setBackgroundResource(if (btn.id == checkView.id) dropdownRes else transparentColor)
        }
    }

    private fun setVoiceInputLanguage(language: Int) {
        // Selecting the code already stored, e.g. tapping scLayout while voiceInputLan is 1, skips
        // both the save and the redraw.
        if (SettingHelper.voiceInputLan != language) {
            SettingHelper.changeVoiceInputLan(language)
            changeState()
        }
    }
    private fun selectLanguageZero(v: View) { setVoiceInputLanguage(0) }
    private fun selectLanguageOne(v: View) { setVoiceInputLanguage(1) }
    private fun selectLanguageTwo(v: View) { setVoiceInputLanguage(2) }

    companion object {
        private val transparentColor = R.color.com_talrotia_transparent
        private val dropdownRes = R.drawable.com_talrotia_tick_dropdown
    }
}
