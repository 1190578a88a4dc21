/*
 * Shows PersonalCenterFragment in a simple base layout and passes the hardware back key through
 * the selected fragments before the default handling.
 */
package com.talrotia.personalcenter;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.BaseActivity;
import com.talrotia.mq.setting.SettingHelper;

import personal.PersonalCenterFragment;

public class PersonalCenterActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainHelper.handleMainExtra(getIntent());
		setContentView(R.layout.com_talrotia_simple_base);
		// commitAllowingStateLoss lets the replace go through even after state has been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new PersonalCenterFragment()).commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			StockViewHelper.setGAevent("Back", "Back_device");
			// The refresh-selected fragment is asked first, and the base-selected one only if the
			// first is absent or does not consume the key; if either consumes it, handling ends
			// here.
			if ((StockViewHelper.getRefreshSelectedFragment() !=null && StockViewHelper.getRefreshSelectedFragment().onBackPressed()) || (MainHelper.getBaseSelectedFragment() != null && MainHelper.getBaseSelectedFragment().onBackPressed())) {
				return true;
			}
			// A pending language change is applied once on leaving, and the flag is cleared first
			// so the change does not repeat.
			if(SettingHelper.pendingFlag && CommonUtils.getMenuChangedCallback() != null) {
				SettingHelper.pendingFlag = false;
				CommonUtils.getMenuChangedCallback().changeLan();
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
