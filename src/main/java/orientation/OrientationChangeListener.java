/*
 * Watches device orientation and opens or leaves the chart page for the current stock code. Each
 * callback returns early for an unknown orientation, an app in the background, a showing
 * duplicate-login dialog, window or popup, an already showing chart page, or an empty chart code.
 * Otherwise OrientationCheckUtil decides whether the orientation is reversed. Reversed opens the
 * chart unless jumps are blocked and marks the page showing. The other case clears the showing
 * flag and the block.
 */
package orientation;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.OrientationEventListener;

import com.dorravio.android.talrotia.MainActivity;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.OrientationCheckUtil;

import com.talrotia.library.mq.basefragments.MarketViewPagerFragment;

import kotlin.Unit;

import login3.DuplicateLoginController;

public class OrientationChangeListener extends OrientationEventListener {
    public OrientationChangeListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(final int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) return;

        if (!CommonUtils.getAppStatus().isAppOnForeground() || DuplicateLoginController.isShowingDuplicateLoginDialog() || CommonUtils.isWindowShowing() || StockViewHelper.isChartPageShowing || TextUtils.isEmpty(StockViewHelper.chartCode))
            return;
        if (CommonUtils.currentActivity instanceof MainActivity) {
            Dialog braveVoPopup = ((MainActivity) CommonUtils.currentActivity).getBraveVoPopup();
            if (braveVoPopup != null && braveVoPopup.isShowing()) return;
        }
        OrientationCheckUtil.checkOrientation(orientation, reverse -> {
            if (reverse) {
                if (!StockViewHelper.isChartJumpBlocked) {
                    StockViewHelper.isChartPageShowing = true;
                    if (CommonUtils.mainFragment instanceof MarketViewPagerFragment) {
                        // Inside the market view pager the chart type is forced to "I5"; elsewhere
                        // the current chartType is kept.
                        StockViewHelper.chartType = "I5";
                    }
                    StockViewHelper.jumpToChartPage(CommonUtils.currentActivity, StockViewHelper.chartCode, StockViewHelper.chartType);
                }
            } else {
                StockViewHelper.isChartPageShowing = false;
                // Clearing the block lets the next reversed orientation open the chart again.
                if (StockViewHelper.isChartJumpBlocked) StockViewHelper.isChartJumpBlocked = false;
            }
            return Unit.INSTANCE;
        });
    }
}
