package base;

import android.app.Application;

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
}
