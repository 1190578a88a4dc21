/*
 * Watches device rotation for the owning PelvaLiaBaseFragment. When the system auto-rotate setting
 * is not off and the app is in the foreground, it asks OrientationCheckUtil whether the angle
 * counts as landscape. A landscape result sets the shared StockViewHelper.isSplitMode flag and has
 * the owner open the landscape screen. Any other result clears isSplitMode and isLanguageSwitched.
 */
package app.gainer;

import android.content.Context;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.OrientationCheckUtil;
import com.talrotia.library.android.util.StockViewHelper;

import logging.Logger;
import kotlin.Unit;

// Opens the landscape screen when the device is rotated while auto-rotate is on
class OrientationListener extends OrientationEventListener {
    final PelvaLiaBaseFragment owner;
    OrientationListener(PelvaLiaBaseFragment container, Context context) {
        super(context);
        owner = container;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        int mode;
        try {
            mode = Settings.System.getInt(owner.getActivity().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            Logger.w(e, "onOrientationChanged failed");
            // A missing setting becomes -1, which is non-zero, so the check below treats it like
            // auto-rotate being on.
            mode = -1;
        }
        if (mode != 0 && orientation != ORIENTATION_UNKNOWN && CommonUtils.getAppStatus().isAppOnForeground() && !StockViewHelper.isSplitMode) {
            OrientationCheckUtil.checkOrientation(orientation, it -> {
                if (it) {
                    // While isLanguageSwitched is set, a landscape reading does not reopen the
                    // landscape screen. The flag stays set until a non-landscape reading clears it
                    // in the else branch.
                    if(!StockViewHelper.isLanguageSwitched) {
                        StockViewHelper.isSplitMode = true;
                        owner.startLandAct();
                    }
                }else {
                    StockViewHelper.isSplitMode = false;
                    if(StockViewHelper.isLanguageSwitched) StockViewHelper.isLanguageSwitched = false;
                }
                return Unit.INSTANCE;
            });
        }
    }
}
