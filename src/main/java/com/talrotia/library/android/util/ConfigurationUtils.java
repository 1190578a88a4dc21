/*
 * Holds the process-wide quote entitlement state for each market (HK, US, Shanghai, Shenzhen and
 * index), plus futures and enterprise streaming flags, in static fields. Setters store raw integer
 * codes or booleans. The is-methods compare those codes against fixed values, so callers only ever
 * ask yes/no questions. resetToDefaultRight puts every field back to its baseline and should run
 * before the first entitlement check. Until then, every int field still reads 0.
 */
package com.talrotia.library.android.util;

import androidx.annotation.Keep;

public class ConfigurationUtils {

    /**
     * The int fields hold market codes compared by the predicates below, and nothing here
     * validates them, so any int can be stored; the fields are plain statics with no
     * synchronization.
     */
    private static int usQuoteType;
    private static int hkQuoteType;
    private static boolean enterpriseBeforeLoginStreaming ;
    private static boolean enterpriseStreaming ;
    private static int shQuoteType;
    private static int szQuoteType;
    private static int indexQuoteType;
    private static int currentIndexList;
    private static boolean futureSsRight;
    private static boolean futureDepthRight;

    /**
     * After this call, HK and US read 0 (the DL predicates are true), Shanghai and Shenzhen read 3
     * (isSzQuoteTypeCCOG is true and neither market is None), and both enterprise flags are
     * cleared.
     */
    public static void resetToDefaultRight() {
        hkQuoteType = 0;
        shQuoteType = 3;
        szQuoteType = 3;
        usQuoteType = 0;
        // isShowingHourlyDelayIndex returns true, so this currently sets indexQuoteType to 0.
        indexQuoteType = !isShowingHourlyDelayIndex() ? 1 : 0;
        currentIndexList = 0;
        futureSsRight = false;
        futureDepthRight = false;
        // Clearing the enterprise flags matters because they widen isHkQuoteTypeSs independently
        // of hkQuoteType.
        ConfigurationUtils.setUsingEnterpriseStreaming(false);
        ConfigurationUtils.setUsingEnterpriseBeforeLoginStreaming(false);
    }

    public static boolean isShowingHourlyDelayIndex() {
        return true;
    }

    public static boolean isNeedShowGlobal_SPI() {
        return false;
    }

    public static boolean isNeedShowGlobal_DJI() {
        return false;
    }

    public static int getCurrentIndexList() {
        return currentIndexList;
    }

    public static boolean isFutureSsRight(){
        return futureSsRight;
    }

    public static void setFutureSsRight(boolean hasFutureSsRight){
        futureSsRight = hasFutureSsRight;
    }

    // 期货盘口
    public static boolean isFutureDepthRight(){
        return futureDepthRight;
    }

    public static void setFutureDepthRight(boolean hasFutureDepthRight){
        futureDepthRight = hasFutureDepthRight;
    }

    ////////////////////////////////////////////////////
    // 以下内置/不内置港股右圈  ************HEADER****
    ////////////////////////////////////////////////////

    // 拿到港股权限的延时权限
    @Keep
    public static boolean isHkQuoteTypeDL() {
        return (hkQuoteType == 0);
    }

    // 拿到港股权限的实时权限
    @Keep
    public static boolean isHkQuoteTypeRT() {
        return (hkQuoteType == 1);
    }

    @Keep
    public static boolean isHkQuoteTypeFullSs(){
        return (hkQuoteType == 3);
    }

    // [Moble LV2]权限
    @Keep
    public static boolean isHkQuoteTypeMobileSs(){ return (hkQuoteType == 4);  }

    /**
     * Unlike isHkQuoteStreamingLevel2, which checks only code 3, this is also true whenever either
     * enterprise streaming flag is set, even if hkQuoteType is 0.
     */
    @Keep
    public static boolean isHkQuoteTypeSs(){
        return (hkQuoteType == 3) || isUsingEnterpriseStreaming() || isUsingEnterpriseBeforeLoginStreaming();
    }

    @Keep
    public static boolean isHkQuoteStreamingLevel2(){
        return (hkQuoteType == 3);
    }

    public static boolean isUsingEnterpriseStreaming(){
        return enterpriseStreaming;
    }

    public static boolean isUsingEnterpriseBeforeLoginStreaming(){
        return enterpriseBeforeLoginStreaming;
    }

    /**
     * Accepts any int, and the predicates recognize only 0, 1, 3 and 4; for example, 2 makes every
     * HK predicate false unless an enterprise flag is set.
     */
    public static void setCurrentHKQuoteRight(int quoteRight){
        ConfigurationUtils.hkQuoteType = quoteRight;
    }

    public static void setUsingEnterpriseStreaming(boolean isEnterpriseApp){
        enterpriseStreaming = isEnterpriseApp;
    }

    public static void setUsingEnterpriseBeforeLoginStreaming(boolean isUsingEnterpriseBeforeLoginStreaming){
        enterpriseBeforeLoginStreaming = isUsingEnterpriseBeforeLoginStreaming;
    }

    ////////////////////////////////////////////////////
    // 以下内置/不内置美股右圈  ************HEADER****
    ////////////////////////////////////////////////////

    @Keep
    public static boolean isUSQuoteTypeDL(){
        return usQuoteType == 0;
    }

    @Keep
    public static boolean isUSQuoteTypeRT(){
        return usQuoteType == 1;
    }

    @Keep
    public static boolean isUSQuoteTypeSs(){
        return usQuoteType == 2;
    }

    /**
     * US predicates recognize 0, 1 and 2; this differs from the HK codes, where streaming is 3.
     */
    public static void setCurrentUSQuoteRight(int quoteRight){
        ConfigurationUtils.usQuoteType = quoteRight;
    }

    public static void setCurrentIndexQuoteRight(int quoteRight){
        ConfigurationUtils.indexQuoteType = quoteRight;
    }
    ////////////////////////////////////////////////////
    // 以下内置/不内置沪深A股 RealTime股权限  ************HEADER****
    ////////////////////////////////////////////////////
    //沪市
    public static boolean isShQuoteTypeSs(){
        return shQuoteType == 2;
    }

    public static boolean isShQuoteTypeNone(){
        return shQuoteType == 0;
    }

    //ShQuoteType 和 SzQuoteType 都为0这时无行情
    public static boolean isAShareQuoteTypeNone(){
        // True only when both codes are 0; the defaults from resetToDefaultRight (3 and 3) make
        // this false.
        return isShQuoteTypeNone() && isSzQuoteTypeNone();
    }

    //深市
    public static boolean isSzQuoteTypeSs(){
        return szQuoteType == 2;
    }

    /**
     * No Shanghai predicate checks code 3, so after a reset Shanghai is neither Ss nor None.
     */
    public static boolean isSzQuoteTypeCCOG(){
        return szQuoteType == 3;
    }

    public static boolean isSzQuoteTypeNone(){
        return szQuoteType == 0;
    }

}
