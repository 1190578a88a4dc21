/*
 * A second-level settings activity that hosts SettingFragment, with margins taken from insets like
 * the personal center screen. When no selected fragment consumes a back press, it returns to
 * PersonalCenterActivity instead of simply closing. It also plays close animations read from
 * SettingHelper.
 */
package com.dorravio.android.talrotia.setting.level_two

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.addCallback
import app.binding.ActivitySettingBinding
import com.dorravio.android.talrotia.setting.level_one.PersonalCenterActivity
import com.dorravio.android.talrotia.util.setInsetForView
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity
import app.core.AppFacade

class SettingActivity : FidoLoginActivity() {

  lateinit var binding: ActivitySettingBinding

  /**
   * The array is read when the activity is constructed. Indices 2 and 3 serve as the
   * close-transition animations, so it needs at least four entries.
   */
  val activityAnim2: IntArray = SettingHelper.getActivityAnim()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = ActivitySettingBinding.inflate(layoutInflater)
    setContentView(binding.root)

    binding.root.setInsetForView {
      topMargin = it.top
      leftMargin = it.left
      bottomMargin = it.bottom
      rightMargin = it.right
    }
    onBackPressedDispatcher.addCallback {
      StockViewHelper.setGAevent("Back", "Back_device")
      // This runs openPersonalCenter only when neither fragment exists or consumes the press, the
      // negation of PersonalCenterActivity's check. No language-change handling is done here.
      if ((StockViewHelper.getRefreshSelectedFragment() == null || !StockViewHelper.getRefreshSelectedFragment().onBackPressed())
        && (AppFacade.getBaseSelectedFragment() == null || !AppFacade.getBaseSelectedFragment().onBackPressed())
      ) {
        openPersonalCenter()
      }
    }
    supportFragmentManager.beginTransaction().run {
      replace(binding.mainContent.id, SettingFragment())
      commitAllowingStateLoss()
    }
  }

  fun openPersonalCenter() {
    startActivity(Intent(this, PersonalCenterActivity::class.java))
    // Finishing after starting the personal center replaces this screen rather than leaving it on
    // the back stack.
    finish()
    // On API 34 and above, the close transition is registered with overrideActivityTransition.
    // Older versions apply the same two animations through overridePendingTransition.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, activityAnim2[2], activityAnim2[3])
    }else{
      @Suppress("DEPRECATION")
      overridePendingTransition(activityAnim2[2], activityAnim2[3])
    }
  }

  /**
   * isFromSetting is ignored, and the theme is always reapplied with true.
   */
  override fun changeMainTheme(isFromSetting: Boolean) {
    StockViewHelper.setTheme(this, true)
  }
}
