/*
 * Gives library callers one entry point to shared app state and helpers. Activity, resource,
 * context and screen getters read CommonUtils fields on each call. Login, quote-server, timeout
 * and session-timer calls go to LoginManager, and trade-day checks go to TradeDayUtil. Each method
 * passes its arguments on unchanged, so null handling and threading are those of the delegate.
 * titleIconSize and lastLoginState are mutable static fields that callers read and write directly.
 */
package com.talrotia.library.external.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.TradeDayUtil;

import login.LoginManager;

/**
 * Static facade over CommonUtils, StringUtil, TradeDayUtil and LoginManager. Getters return the
 * CommonUtils values current at call time and store nothing themselves.
 */
public class AuxiliaryUtil {

    /**
     * 标题icon的大小
     */
    @Keep
    public static int titleIconSize = 24;

    /**
     * 记录之前的登录状态
     */
    @Keep
    public static boolean lastLoginState = false;

    /**
     * 获取当前显示界面的Activity
     */
    public static FragmentActivity getCurActivity() {
        // This follows whichever activity CommonUtils last recorded as current, which can be a
        // different object from getMainActivity's baseActivity.
        return CommonUtils.currentActivity;
    }

    /**
     * 获取主界面的Activity
     */
    public static FragmentActivity getMainActivity() {
        // baseActivity is a separate field from currentActivity; the two differ when another
        // activity has been recorded as current.
        return CommonUtils.baseActivity;
    }

    /**
     * 更新行情服务器
     */
    public static void renewQuoteServer(Context context) {
        // The whole server switch is left to LoginManager with the given context.
        LoginManager.renewQuoteServer(context);
    }

    /*
     * 设置是否为UAT帐号 */
    public static void setUATAccount(boolean is) {
        // The flag is kept in CommonUtils, not here; isUATAccount reads it back through the same
        // class.
        CommonUtils.setUATAccount(is);
    }

    /*
     * 是否为UAT帐号 */
    public static boolean isUATAccount() {
        return CommonUtils.isUATAccount();
    }

    /*
     * 设置行情请求超时 */
    public static void setQuoteTimeOut(int timeOut) {
        // The timeout value goes to LoginManager without any range check.
        LoginManager.setQuoteTimeOut(timeOut);
    }

    /**
     * 判断是否为同一交易日的接口
     */
    public static LiveData<Boolean> isSameTradeDay() {
        // Returns LiveData, so callers observe the answer rather than receiving it at once.
        return TradeDayUtil.isSameTradeDay();
    }

    /*
     * 初始化会话过期计时器 */
    public static void initTimerForSessionExpired(Context context, String session) {
        // context and session reach LoginManager unchecked; a null is passed straight through.
        LoginManager.initTimerForSessionExpired(context, session);
    }


    /**
     * get gloable resources
     *
     * @return -- globle res
     */
    public static Resources getGlobalResources() {
        // Returns the shared instance, not a copy, so later changes to the field show up on the
        // next call.
        return CommonUtils.resources;
    }

    /**
     * get gloable context
     *
     * @return -- gloable context
     */
    public static Context getGlobalContext() {
        return CommonUtils.context;
    }

    /**
     * 获取屏幕高
     *
     * @return -- screen heigth
     */
    public static int getScreenHeight() {
        // Height and width are separate fields that are read independently, so callers that need
        // the shorter side must compare both.
        return CommonUtils.screenHeight;
    }

    /**
     * 获取屏幕宽
     *
     * @return -- screen width
     */
    public static int getScreenWidth() {
        return CommonUtils.screenWidth;
    }

    /**
     * 获取ＤＰＩ密度
     *
     * @return -- dpi 密度
     */
    public static float getDensity() {
        // The density is CommonUtils.screenScale read under another name.
        return CommonUtils.screenScale;
    }

    /**
     * 用于页面缩放时候，所以资源文件需要此值调节
     *
     * @return -- 缩放系数
     */
    public static float getResize() {
        // Computed by CommonUtils.getResize on each call rather than read from a field.
        return CommonUtils.getResize();
    }

    /**
     * 设置View的背景
     */
    public static void setBackgroundDrawable(View v, Drawable drawable) {
        CommonUtils.setBackgroundDrawable(v, drawable);
    }

    /**
     * 修改View 的布局尺寸大小
     */
    public static void reSizeView(View view, int hSize, int wSize) {
        CommonUtils.reSizeView(view, hSize, wSize);
    }

    /**
     * 修改字体大小
     */
    @Deprecated
    public static void setTextSize(View view, float textSize) {
        // Deprecated, but it still calls CommonUtils.setTextSize.
        CommonUtils.setTextSize(view, textSize);
    }

    public static void switchFragment(FragmentActivity baseActivity, int fragId, Fragment fragment) {
        // This overload hosts the fragment in an activity's container; the next one hosts it in a
        // parent fragment's container.
        CommonUtils.switchFragment(baseActivity, fragId, fragment);
    }

    public static void switchFragment(Fragment currentFM, int fragId, Fragment chindFM) {
        CommonUtils.switchFragment(currentFM, fragId, chindFM);
    }

    /**
     * 通过id获取颜色
     *
     * @param id 颜色id
     */
    public static int getColor(int id) {
        return CommonUtils.getColor(id);
    }

    /**
     * 通过id获取String
     */
    public static String getString(int id, Object... formatArgs) {
        // Varargs are passed on as an array, so getString(id) with no format arguments passes an
        // empty array.
        return CommonUtils.getString(id, formatArgs);
    }

    /**
     * 获取字符串数组
     */
    public static String[] getArray(int id) {
        return CommonUtils.getArray(id);
    }

    /*
     * 字符串是否为空 */
    public static boolean isEmpty(String str) {
        return StringUtil.isEmpty(str);
    }

    /**
     * 将Fragment的arguments置空
     */
    public static void setArgumentsNull(Fragment fragment) {
        // Delegates clearing of the fragment's arguments to CommonUtils.
        CommonUtils.setArgumentsNull(fragment);
    }

    /**
     * 获取图片的方法
     */
    public static Drawable getDrawable(int id) {
        return CommonUtils.getDrawable(id);
    }

    /*
     * 隐藏键盘 */
    public static void hideSoftInput(EditText editText) {
        CommonUtils.hideSoftInput(editText);
    }

    /*
     *流量显示工具 * */
    public static String formatToTrafficUnit(Object object) {
        // Accepts any Object and leaves its interpretation and formatting to StringUtil.
        return StringUtil.formatToTrafficUnit(object);
    }


}
