/*
 * Colors the system status bar of activities and dialogs and switches its icon tone. setColor
 * enables system-bar background drawing, drops translucency and applies a color darkened by an
 * alpha. setStatusBarTheme picks a color resource by theme, while setDialogColor reads a theme
 * attribute through CommonUtils.currentActivity. setStatusTextColor toggles the light-status-bar
 * flag on API 23 and above.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;

public class StatusBarUtil {

    private static final int fakeStatusBarViewId = R.id.statusbarutil_fake_status_bar_view;
    private static final int translucentViewId = R.id.statusbarutil_translucent_view;

    /**
     * Scales each RGB channel by (1 − alpha/255), rounds it and forces full opacity. Example:
     * 0xFF8040 with alpha 128 gives a rate near 0.498, so 255→127, 128→64, 64→32, result
     * 0xFF7F4020. Alpha 0 returns the color unchanged, alpha byte included.
     */
    private static int blendColorWithAlpha(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float alpha_float = ((float) alpha) / 255;
        float color_rate = 1 - alpha_float;
        int red = 0xff000000 | ((int) ((color >> 16 & 255) * color_rate + 0.5) << 16);
        int green = ((int) ((color >> 8 & 255) * color_rate + 0.5) << 8) | red;
        return ((int) ((color & 255) * color_rate + 0.5) | green);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; if it is not found the id
        // is 0 and getDimensionPixelSize throws.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    public static void setColor(Activity activity, int statusColor) {
        setColor(activity, statusColor, 0);
    }

    public static void setColor(Activity activity, int statusColor, int statusBarAlpha) {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(blendColorWithAlpha(statusColor, statusBarAlpha));
        }
    }

    /**
     * 使狀態欄變色
     *
     * @param isDarkTheme 是否是黑系統
     */
    public static void setStatusBarTheme(Activity activity, boolean isDarkTheme) {
        setColor(activity,
                isDarkTheme ? AuxiliaryUtil.getColor(R.color.com_talrotia_classic_title_bg) : AuxiliaryUtil.getColor(R.color.com_talrotia_status_bg));
        // activity must be non-null here even though setColor tolerates null, because getWindow is
        // called on it directly.
        setStatusTextColor(isDarkTheme, activity.getWindow());
    }

    public static void setStatusTextColor(boolean dark, Window window) {
        View decorView = window.getDecorView();
        int systemUi = decorView.getSystemUiVisibility();
        // The stable-layout flag is always added; dark == true sets the light-status-bar flag,
        // which draws dark icons, while below API 23 only the stable flag changes.
        systemUi |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (dark) {
                systemUi |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUi &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decorView.setSystemUiVisibility(systemUi);
    }

    public static void setDialogColor(Dialog dialog) {
        if (dialog.getOwnerActivity() == null) {
            ArrayList<Dialog> dialogs = CommonUtils.dialogs;
        }

        int[] attrs = {R.attr.com_talrotia_status_bg};
        // Needs CommonUtils.currentActivity to be set (AppFacade.setCurActivity), since the
        // attribute is resolved against its theme; white is used when the attribute is missing.
        TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(attrs);
        int statusBarTextColor = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().setStatusBarColor(blendColorWithAlpha(statusBarTextColor, 0));
            // Status bar icons are drawn dark when the app is not in dark theme.
            setStatusTextColor(!SettingLibHelper.isDarkTheme(), dialog.getWindow());
        }
    }




}
