/*
 * Holds app-wide settings as mutable static ints: language (globalLan), rise/fall colour scheme
 * (upDownColor), background theme (bgColor) and update type. Int constants define the allowed
 * values. Language codes and a Locale are derived from globalLan. changeLanOnly sets globalLan,
 * applies the matching locale to the context's resources and, when CommonUtils.flagR is set,
 * passes a language suffix to CommonUtils.filterNewsPostString. Any language value other than SC
 * or ENG, including TC, is treated as traditional Chinese.
 */
package com.talrotia.library.external.utils;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.CommonUtils;

import java.util.Locale;

public class SettingLibHelper {

    /**
     * 当前应用的语言·
     */
    @Keep public static int globalLan = SettingLibHelper.SC;
    /**
     * 默认颜色为红涨绿跌
     */
    @Keep public static int upDownColor = SettingLibHelper.RED_UP;
    /**
     * 默认背景颜色为黑色
     */
    @Keep public static int bgColor = SettingLibHelper.DARK;
    /**
     * Has no initializer, so it is 0 until setUpdateType is called.
     */
    @Keep public static int updateType;


    public static boolean isUpDownColorRedUp() {
        return upDownColor == RED_UP;
    }

    @Keep
    public static boolean isDarkTheme() {
        // WHITE (0) and BMP (-1) both give false.
        return bgColor == DARK;
    }

    public static void setUpdateType(int updateType) {
        SettingLibHelper.updateType = updateType;
    }

    public static int getUpdateType() {
        return updateType;
    }

    @Keep
    public static boolean checkLan(int lan) {
        return globalLan == lan;
    }

    @Keep
    public static String getBSLang() {
        // English gives "en" here, while getLang gives "eng", so the two codes cannot be swapped.
        if (checkLan(SettingLibHelper.SC)) {
            return "sc";
        } else if (checkLan(SettingLibHelper.ENG)) {
            return "en";
        } else {
            return "tc";
        }
    }

    public static Locale getCurLocale() {
        // Example: globalLan 5, an undefined value, still returns TRADITIONAL_CHINESE.
        switch (globalLan) {
            case SC:
                return Locale.SIMPLIFIED_CHINESE;
            case ENG:
                return Locale.ENGLISH;
            default:
                return Locale.TRADITIONAL_CHINESE;
        }
    }

    /**
     * 根据globalLan获取对应的语言字段
     */
    public static String getLang() {
        if (checkLan(SC)) {
            return "sc";
        } else if (checkLan(ENG)) {
            return "eng";
        } else {
            return "tc";
        }
    }

    @Keep
    public static void changeLanOnly(Context ctx, int newLan) {
        // globalLan changes first, so the getters report the new language even if the steps below
        // throw.
        globalLan = newLan;
        // The Configuration from the resources is changed in place and then applied by
        // updateConfiguration.
        Configuration config = ctx.getResources().getConfiguration();

        switch (newLan) {

            case SC:
                config.setLocale(Locale.SIMPLIFIED_CHINESE);
                // SC and the traditional default both pass "_C"; only ENG passes "_E".
                if (CommonUtils.flagR) CommonUtils.filterNewsPostString("_C");
                break;
            case ENG:
                config.setLocale(Locale.ENGLISH);
                if (CommonUtils.flagR) CommonUtils.filterNewsPostString("_E");
                break;
            default:
                config.setLocale(Locale.TRADITIONAL_CHINESE);
                if (CommonUtils.flagR) CommonUtils.filterNewsPostString("_C");
                break;
        }

        // Applies only to the resources of the context that was passed in.
        ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());

    }


    /**
     * 表示涨跌颜色·
     */

    /* 红色涨*/
    @Keep public static final int RED_UP = 0;

    /* 绿色涨*/
    @Keep public static final int GREEN_UP = 1;


    /**
     * 语言表示
     */
    @Keep public static final int SC = 1;
    /**
     * TC is never matched by name; the default branches above handle it.
     */
    @Keep public static final int TC = 0;
    @Keep public static final int ENG = 2;


    /**
     * 背景颜色
     */
    @Keep public static final int WHITE = 0;   /* 白色*/
    @Keep public static final int DARK = 1;   /*黑色*/
    /**
     * BMP is neither DARK nor WHITE, so isDarkTheme returns false for it.
     */
    @Keep public static final int BMP = -1;


    /**
     * 刷新类型
     */
    @Keep public static final int SS = 1;

}
