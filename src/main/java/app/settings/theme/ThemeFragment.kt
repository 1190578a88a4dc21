/*
 * Settings screen with three mutually exclusive theme choices: light, dark and follow-system.
 * onCreateView inflates the binding, onViewCreated ticks the checkbox that matches the stored
 * SettingHelper state, and one shared click listener is attached to all three rows. The listener
 * updates the checkboxes, then calls setThemeMode for a fixed theme or applySystemTheme for the
 * system one. Both paths store the choice through SettingHelper and end in applyThemeChange, which
 * refreshes the setting and main activities and replaces this screen with SettingMenuFragment.
 */
package app.settings.theme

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
import com.dorravio.android.talrotia.setting.level_two.SettingFragment
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.dorravio.android.talrotia.setting.level_two.SettingMenuFragment
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.external.utils.AuxiliaryUtil

/**
 * Fragment letting the user choose a light, dark or system-following theme.
 */
class ThemeFragment : SettingFragment() {
    /**
     * Holds the view binding only between onCreateView and onDestroyView.
     */
    private var _binding: SettingBgColorBinding? = null
    /**
     * Throws if read outside that window, so any code that touches views must run while the view
     * exists.
     */
    val binding: SettingBgColorBinding get() = _binding!!

    private fun applyThemeChange() {
        // When the fragment is detached, activity is null, so only the main activity refresh below
        // runs and isNeedSettingTheme stays unchanged.
        activity?.let {
            (it as? SettingActivity)?.changeMainTheme(false)
            isNeedSettingTheme = true
            AuxiliaryUtil.switchFragment(it, R.id.main_content, SettingMenuFragment())
        }

        (CommonUtils.baseActivity as? MainActivity)?.changeMainTheme(true)
    }

    /**
     * Stores a fixed theme value, 0 for light and 1 for dark as the click listener passes them,
     * and turns follow-system off before refreshing.
     */
    fun setThemeMode(theme: Int) {
        SettingHelper.changeThemeFromSetting(theme)
        SettingHelper.setThemeConfigurationFollowSystem(false)
        applyThemeChange()
    }

    /**
     * Maps the device night mode to the same 0/1 values: UI_MODE_NIGHT_NO gives 0 and
     * UI_MODE_NIGHT_YES gives 1. An undefined mode matches neither branch, so nothing is stored or
     * refreshed. runCatching drops any exception silently.
     */
    fun applySystemTheme() {
        runCatching {
            activity?.applicationContext?.resources?.configuration?.let { config ->
                when (config.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_NO -> setBackgroundTheme(0)
                    Configuration.UI_MODE_NIGHT_YES -> setBackgroundTheme(1)
                }
            }
        }
    }

    /**
     * Unlike setThemeMode, this stores the value through changeBgColor and marks the theme as
     * following the system, before the refresh runs.
     */
    fun setBackgroundTheme(color: Int) {
        SettingHelper.changeBgColor(color)
        SettingHelper.setThemeConfigurationFollowSystem(true)
        applyThemeChange()
    }

    /**
     * Compares the clicked view with the three row layouts. Tapping the row that is already
     * checked does nothing, so the theme is not reapplied and the fragment is not switched again.
     */
    private val clickListener = View.OnClickListener {
        when (it) {
            binding.lightLayout -> {
                if (!binding.lightCheckBox.isChecked) {
                    binding.lightCheckBox.isChecked = true
                    binding.darkCheckBox.isChecked = false
                    binding.systemCheckBox.isChecked = false
                    setThemeMode(0)
                }
            }
            binding.darkLayout -> {
                if (!binding.darkCheckBox.isChecked) {
                    binding.lightCheckBox.isChecked = false
                    binding.darkCheckBox.isChecked = true
                    binding.systemCheckBox.isChecked = false
                    setThemeMode(1)
                }
            }
            binding.settingSystemLayout -> {
                if (!binding.systemCheckBox.isChecked) {
                    binding.lightCheckBox.isChecked = false
                    binding.darkCheckBox.isChecked = false
                    binding.systemCheckBox.isChecked = true
                    applySystemTheme()
                }
            }
        }
    }

    /**
     * Only applyThemeChange sets this flag, and nothing in this class clears it.
     */
    companion object {
        /**
         * Set when the theme has just been changed from this screen.
         */
        var isNeedSettingTheme = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false, which leaves adding the root to the container to the fragment
        // manager.
        _binding = SettingBgColorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The system option is shown only above Android 9 (API 28), that is, on API 29 and later.
        binding.settingSystemLayout.visibility =
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) View.VISIBLE
            else View.GONE

        // Follow-system takes precedence over the stored colour. A bgColor other than 0 or 1
        // leaves the checkboxes as they were inflated.
        if (SettingHelper.isThemeConfigurationFollowSystem()) {
            binding.lightCheckBox.isChecked = false
            binding.darkCheckBox.isChecked = false
            binding.systemCheckBox.isChecked = true
        } else {
            when (SettingHelper.bgColor) {
                0 -> {
                    binding.lightCheckBox.isChecked = true
                    binding.darkCheckBox.isChecked = false
                    binding.systemCheckBox.isChecked = false
                }
                1 -> {
                    binding.lightCheckBox.isChecked = false
                    binding.darkCheckBox.isChecked = true
                    binding.systemCheckBox.isChecked = false
                }
            }
        }

        binding.lightLayout.setOnClickListener(clickListener)
        binding.darkLayout.setOnClickListener(clickListener)
        binding.settingSystemLayout.setOnClickListener(clickListener)
    }
}
