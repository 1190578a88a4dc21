/*
 * Rotation callback for LandActivity. When system auto-rotate is not off, the app is in front and
 * split mode is on, it asks OrientationCheckUtil whether the rotation is landscape. Landscape
 * keeps split mode on; portrait closes the activity unless isFinalOrder is set.
 */
package com.talrotia.library.mq.basefragments;

import android.content.Context;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.OrientationCheckUtil;
import com.talrotia.library.android.util.StockViewHelper;

import kotlin.Unit;

class OrientationListener extends OrientationEventListener {
    final LandActivity landActivity;

    OrientationListener(LandActivity landActivity, Context context) {
        super(context);
        this.landActivity = landActivity;
    }

    @Override
    public void onOrientationChanged(final int rotation) {
        // The value stays -1 if the setting is missing, and -1 counts as not off, so the check
        // goes on.
        int isFollowSystem = -1;
        try {
            isFollowSystem = Settings.System.getInt(landActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // ORIENTATION_UNKNOWN, reported for example when the device lies flat, is ignored.
        if (isFollowSystem != 0 && rotation != ORIENTATION_UNKNOWN) {
            if (CommonUtils.getAppStatus().isAppOnForeground() && StockViewHelper.isSplitMode) {
                OrientationCheckUtil.checkOrientation(
                        rotation, isLandScrape -> {
                            // Landscape clears isFinalOrder, so the next portrait turn finishes
                            // the activity. Portrait with isFinalOrder true leaves the activity
                            // and the flag as they are.
                            if (isLandScrape) {
                                StockViewHelper.isSplitMode = true;
                                if (StockViewHelper.isFinalOrder) {
                                    StockViewHelper.isFinalOrder = false;
                                }
                            } else {
                                if (!StockViewHelper.isFinalOrder) {
                                    StockViewHelper.isSplitMode = false;
                                    landActivity.finish();
                                }
                            }
                            // The callback is a Kotlin function type, so it must return
                            // Unit.INSTANCE.
                            return Unit.INSTANCE;
                        });
            }
        }
    }
}
