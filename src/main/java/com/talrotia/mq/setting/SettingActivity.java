/*
 * Shows the settings screen by placing a SettingFragment in the main_content container, and takes
 * over the device back key. A back press is offered first to the fragment from
 * AppUtil.getRefreshSelectedFragment, then to the one from MainHelper.getBaseSelectedFragment. If
 * neither consumes it, the activity opens PersonalCenterActivity and finishes with the reverse
 * slide animation. The animation ids are loaded in onCreate, so navigation relies on onCreate
 * having run.
 */
package com.talrotia.mq.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.AppUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.BaseActivity;
import com.talrotia.personalcenter.PersonalCenterActivity;

public class SettingActivity extends BaseActivity {

    private int[] activityAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_talrotia_simple_base);
        // Indices 2 and 3 of this array are the right-push in/out animations used when leaving for
        // the personal center.
        activityAnim = SettingHelper.getActivityAnim(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new SettingFragment()).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            AppUtil.setGAevent("Back","Back_device");
            if(AppUtil.getRefreshSelectedFragment()!=null) {
                if(AppUtil.getRefreshSelectedFragment().onBackPressed())
                {
                    return true;
                }
            }
            if(MainHelper.getBaseSelectedFragment()!=null) {
                if(MainHelper.getBaseSelectedFragment().onBackPressed())
                {
                    return true;
                }
            }
            // Returning true after navigating stops the default back handling from also running on
            // top of the explicit finish.
            navigateToPersonalCenter();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void navigateToPersonalCenter() {
        Intent intent = new Intent(this, PersonalCenterActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(activityAnim[2], activityAnim[3]);
    }

    public void changeMainTheme() {
        AppUtil.setTheme(this, true);
    }
}
