package orientation;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.OrientationEventListener;

import com.dorravio.android.talrotia.MainActivity;
import com.talrotia.library.android.util.AnalyticsUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.OrientationCheckUtil;

import futures.chart.MarketFragment;

import kotlin.Unit;

import login3.DuplicateLoginController;

public class OrientationChangeListener extends OrientationEventListener {
    public OrientationChangeListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(final int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) return;

        if (!CommonUtils.getAppStatus().isAppOnForeground() || DuplicateLoginController.isShowingDuplicateLoginDialog() || CommonUtils.isWindowShowing() || AnalyticsUtils.isChartPageShowing || TextUtils.isEmpty(AnalyticsUtils.chartCode))
            return;
        if (CommonUtils.currentActivity instanceof MainActivity) {
            Dialog braveVoPopup = ((MainActivity) CommonUtils.currentActivity).getBraveVoPopup();
            if (braveVoPopup != null && braveVoPopup.isShowing()) return;
        }
        OrientationCheckUtil.checkOrientation(orientation, reverse -> {
            if (reverse) {
                if (!AnalyticsUtils.isChartJumpBlocked) {
                    AnalyticsUtils.isChartPageShowing = true;
                    if (CommonUtils.currentFragment instanceof MarketFragment) {
                        AnalyticsUtils.chartType = "I5";
                    }
                    AnalyticsUtils.jumpToChartPage(CommonUtils.currentActivity, AnalyticsUtils.chartCode, AnalyticsUtils.chartType);
                }
            } else {
                AnalyticsUtils.isChartPageShowing = false;
                if (AnalyticsUtils.isChartJumpBlocked) AnalyticsUtils.isChartJumpBlocked = false;
            }
            return Unit.INSTANCE;
        });
    }
}
