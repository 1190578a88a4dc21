package com.talrotia.library.mq.basefragments;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.core.LocaleContextWrapper;

/**
 * Base of the app's plain activities (main screen, settings, personal centre, search keyboard): resources in
 * the language chosen in the settings, and the activity registered as the current one while it is created or
 * in front, for the code that shows dialogs on "the current activity".
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingLibHelper.getCurLocale()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.currentActivity = this;
    }
}
