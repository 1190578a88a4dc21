package base;

import android.app.Application;
import android.content.res.Resources;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.CommonUtils;

/**
 * Base of the app's {@link Application}: makes the application context the library's global context before the
 * subclass's onCreate runs its set-up.
 */
public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.context = getApplicationContext();
        CommonUtils.resources = getResources();
    }

    /**
     * The application context (CommonUtils.context) takes the theme activities get from StockViewHelper, Dark or
     * Classic by the current setting, read when used since the subclass loads the setting (initLan) after this
     * onCreate and the settings screen changes it without a restart.
     */
    @Override
    public Resources.Theme getTheme() {
        if (CommonUtils.context != null) {
            setTheme(SettingHelper.isDarkTheme() ? R.style.Theme_Dark : R.style.Theme_Classic);
        }
        return super.getTheme();
    }
}
