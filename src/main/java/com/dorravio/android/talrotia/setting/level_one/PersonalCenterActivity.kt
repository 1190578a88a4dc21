/*
 * A top-level settings activity that hosts SettingsFragment. It applies the theme and passes the
 * launch intent to AppFacade, then keeps the content clear of system bars by using the insets as
 * margins. A back-press callback gives the selected fragments a chance to consume the press. If
 * none does, it applies any pending language change and then closes.
 */
package com.dorravio.android.talrotia.setting.level_one

import android.os.Bundle
import androidx.activity.addCallback
import app.binding.PersonalCenterActivityBinding
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.dorravio.android.talrotia.util.setInsetForView
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity
import app.setting.ui.SettingsFragment
import app.core.AppFacade

class PersonalCenterActivity : FidoLoginActivity() {

  lateinit var binding: PersonalCenterActivityBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The theme is set before inflating so the inflated views pick it up.
    StockViewHelper.setTheme(this, false)

    binding = PersonalCenterActivityBinding.inflate(layoutInflater)
    setContentView(binding.root)

    AppFacade.handleMainExtra(intent)

    // The insets passed in become margins on all four sides of the root.
    binding.root.setInsetForView {
      topMargin = it.top
      leftMargin = it.left
      bottomMargin = it.bottom
      rightMargin = it.right
    }
    // Either selected fragment may consume back first. Otherwise finish() runs.
    onBackPressedDispatcher.addCallback {
      // This event is logged on every back press, even one a fragment consumes.
      StockViewHelper.setGAevent("Back", "Back_device")
      // The two checks short-circuit, so the base fragment is asked only if the refresh fragment
      // did not consume the press.
      if ((StockViewHelper.getRefreshSelectedFragment() != null && StockViewHelper.getRefreshSelectedFragment().onBackPressed())
        || (AppFacade.getBaseSelectedFragment() != null && AppFacade.getBaseSelectedFragment().onBackPressed())
      ) {
        return@addCallback
      }
      if (SettingHelper.languageChanged) {
        // Apply a pending language change before leaving
        val menuChangedCallback = CommonUtils.getMenuChangedCallback()
        if (menuChangedCallback != null) {
          // The flag is cleared only when a callback exists. Otherwise it stays true and is tried
          // again on the next back press.
          SettingHelper.languageChanged = false
          menuChangedCallback.changeLan()
        }
      }
      finish()
    }
    supportFragmentManager.beginTransaction().run {
      replace(binding.mainContent.id, SettingsFragment())
      // commitAllowingStateLoss does not throw if the state was already saved, but that replace
      // can then be lost on restore.
      commitAllowingStateLoss()
    }
  }
}
