/*
 * Settings screen that offers a light theme, a dark theme, or following the system night mode as
 * three mutually exclusive check boxes. onViewCreated restores the checks from SettingHelper and
 * attaches one shared click listener. A click on an unchecked row rechecks the boxes, stores the
 * choice through SettingHelper and then refreshes. Refreshing sets isNeedSettingTheme, swaps in a
 * new SettingFragment and asks the setting and main activities to change theme.
 */
package settings.theme

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.SettingBgColorBinding
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.setting.level_two.SettingActivity
import com.dorravio.android.talrotia.setting.level_two.SettingBaseFragment
import com.dorravio.android.talrotia.setting.level_two.SettingFragment
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.external.utils.AuxiliaryUtil

class ThemeSettingFragment : SettingBaseFragment() {

    private var _binding: SettingBgColorBinding? = null
    /**
     * This is valid only between onCreateView and onDestroyView; reading it outside that window
     * throws because of the non-null assertion.
     */
    val binding: SettingBgColorBinding get() = _binding!!

    /**
     * A click on an already-checked row does nothing, so repeated taps never reapply or refresh
     * the theme.
     */
    private val clickListener = View.OnClickListener {
        when (it) {
            binding.settingLightLayout -> {
                if (binding.settingCbLight.isChecked.not()) {
                    binding.settingCbLight.isChecked = true
                    binding.settingCbDark.isChecked = false
                    binding.settingCbSystem.isChecked = false
                    // Light is passed as 0 and dark as 1, the same values onViewCreated compares
                    // against SettingHelper.bgColor.
                    applyThemeChoice(0)
                }
            }

            binding.settingDarkLayout -> {
                if (binding.settingCbDark.isChecked.not()) {
                    binding.settingCbLight.isChecked = false
                    binding.settingCbDark.isChecked = true
                    binding.settingCbSystem.isChecked = false
                    applyThemeChoice(1)
                }
            }

            binding.settingSystemLayout -> {
                if (!binding.settingCbSystem.isChecked) {
                    binding.settingCbLight.isChecked = false
                    binding.settingCbDark.isChecked = false
                    binding.settingCbSystem.isChecked = true
                    applyFollowSystem()
                }
            }

        }
    }

    /**
     * Stores the explicit theme and clears the follow-system flag, which onViewCreated checks
     * before bgColor.
     */
    private fun applyThemeChoice(theme: Int) {
        SettingHelper.changeThemeFromSetting(theme)
        SettingHelper.setThemeConfigurationFollowSystem(false)
        refreshMainTheme()
    }

    private fun applyFollowSystem() {
        // Failures while reading the system configuration are ignored
        runCatching {
            activity?.applicationContext?.resources?.configuration?.let { config ->
                val themeSetting = when (config.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_NO -> 0
                    Configuration.UI_MODE_NIGHT_YES -> 1
                    else -> null
                }
                themeSetting?.let(::applyBackgroundColor)
            }
        }
    }

    /**
     * Unlike applyThemeChoice, this stores the theme through changeBgColor and sets the
     * follow-system flag to true.
     */
    private fun applyBackgroundColor(theme: Int) {
        SettingHelper.changeBgColor(theme)
        SettingHelper.setThemeConfigurationFollowSystem(true)
        refreshMainTheme()
    }

    private fun refreshMainTheme() {
        activity?.let { activity ->
            (activity as? SettingActivity)?.changeMainTheme(true)
            isNeedSettingTheme = true
            // This replaces the content of main_content with a new SettingFragment instance.
            AuxiliaryUtil.switchFragment(activity, R.id.main_content, SettingFragment())
        }

        (CommonUtils.baseActivity as? MainActivity)?.changeMainTheme(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SettingBgColorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.settingSystemLayout.apply {
            // The follow-system row is shown only on API levels above P (Android 9).
            visibility = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // The follow-system flag takes priority over bgColor; a bgColor other than 0 or 1 leaves
        // every box as the layout set it.
        if (SettingHelper.isThemeConfigurationFollowSystem()) {
            binding.apply {
                settingCbLight.isChecked = false
                settingCbDark.isChecked = false
                settingCbSystem.isChecked = true
            }
        } else {
            when (SettingHelper.bgColor) {
                0 -> {
                    binding.apply {
                        settingCbLight.isChecked = true
                        settingCbDark.isChecked = false
                        settingCbSystem.isChecked = false
                    }
                }

                1 -> {
                    binding.apply {
                        settingCbLight.isChecked = false
                        settingCbDark.isChecked = true
                        settingCbSystem.isChecked = false
                    }
                }

                else -> {}
            }
        }

        binding.apply {
            settingLightLayout.setOnClickListener(clickListener)
            settingDarkLayout.setOnClickListener(clickListener)
            settingSystemLayout.setOnClickListener(clickListener)
        }
    }

    companion object {
        /**
         * Set to true whenever a theme is applied here; this class never resets it.
         */
        var isNeedSettingTheme: Boolean = false
    }
}
