/*
 * Same tilt handling as BaseOrientationListener, but bound to Level2Fragment. It acts only when
 * system auto-rotate is not off, the angle is known, the app is in the foreground and split mode
 * is not yet set. A landscape reading then sets StockViewHelper.isSplitMode and calls
 * level2Fragment.startLandAct(), while a portrait reading clears isSplitMode and
 * isLanguageSwitched.
 */
package warrant.cbbc;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.OrientationEventListener;

import kotlin.Unit;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.OrientationCheckUtil;
import com.talrotia.library.android.util.StockViewHelper;

import logging.Logger;

class Level2OrientationListener extends OrientationEventListener {
    final Level2Fragment level2Fragment;

    Level2OrientationListener(Level2Fragment level2Fragment, Context context) {
        super(context);
        this.level2Fragment = level2Fragment;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        int sysAutoRotate = -1;
        try {
            Context context = level2Fragment.getActivity();
            ContentResolver cr = context.getContentResolver();
            // The accelerometer_rotation system setting is 0 when auto-rotate is off. If the key
            // is missing, the exception is only logged and sysAutoRotate keeps -1, so handling
            // still goes ahead.
            sysAutoRotate = Settings.System.getInt(cr, "accelerometer_rotation");
        } catch (Settings.SettingNotFoundException e) {
            Logger.w(e, "onOrientationChanged failed");
        }

        if(sysAutoRotate!=0 && orientation!= ORIENTATION_UNKNOWN && CommonUtils.getAppStatus().isAppOnForeground() && !StockViewHelper.isSplitMode) {
             OrientationCheckUtil.checkOrientation(orientation, (Boolean isLandscape)->{
                if (isLandscape) {
                    if (!StockViewHelper.isLanguageSwitched) {
                        StockViewHelper.isSplitMode = true;
                        level2Fragment.startLandAct();
                    }
                } else {
                    StockViewHelper.isSplitMode = false;
                    if (StockViewHelper.isLanguageSwitched) {
                        StockViewHelper.isLanguageSwitched = false;
                    }
                }
                // The callback is a Kotlin function type, so Java must return Unit.INSTANCE.
                return Unit.INSTANCE;
            });
        }
    }
}
