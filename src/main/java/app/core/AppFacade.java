/*
 * Keeps app-wide state in static fields of CommonUtils and LoginManager and exposes it through
 * static getters and setters, so every caller shares one set of globals. That state covers
 * navigation jump positions, the current fragment and activities, login flags, callback interfaces
 * and the refresh executor. initApplication must run before anything that reads
 * CommonUtils.context or CommonUtils.resources, such as the no-argument goToLogout. Most members
 * just delegate. showLoginByKickOut re-shows the login pop after a duplicate-login logout,
 * changeMainFragment swaps the main fragment after clearing the back stack, and handleMainExtra
 * copies a login flag from a launching Intent.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import login3.DuplicateLoginController;
import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.interfaces.ICcogAction;
import com.talrotia.library.android.interfaces.ISideBarControl;
import com.talrotia.library.android.interfaces.LoginLogoutInterface;
import com.talrotia.library.android.interfaces.MenuChangeCallBack;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.interfaces.TradeAPIInterface;
import com.talrotia.library.android.interfaces.WindowHandleInterface;
import com.talrotia.library.android.util.Bmp108Loader;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.BaseLibFragment;

import logging.Logger;
import landanex.LandaNex;
import login.LoginManager;

import java.util.concurrent.ExecutorService;

public class AppFacade {




    /**
     * Reads and writes the CommonUtils.jumpPosition field directly, so a value set here is seen by
     * every other reader of that static field.
     */
    public static int getmJumpPosition() {
        return CommonUtils.jumpPosition;
    }

    public static void setmJumpPosition(int jumpPosition) {
        CommonUtils.jumpPosition = jumpPosition;
    }

    /**
     * Unlike the plain jump position, the market position goes through CommonUtils accessor
     * methods rather than a field.
     */
    public static void setJumpMarketPosition(int position) {
        CommonUtils.setJumpMarketPosition(position);
    }

    public static int getJumpMarketPosition() {
        return CommonUtils.getJumpMarketPosition();
    }

    public static BaseLibFragment getCurrentMainFragment() {
        return CommonUtils.mainFragment;
    }

    public static void setJumpFromMenu(Boolean isJumpFromMenu) {
        CommonUtils.jumpFromMenu = isJumpFromMenu;
    }

    public static boolean isJumpFromMenu() {
        return CommonUtils.jumpFromMenu;
    }


    /**
     * Stores the executor in CommonUtils.singleThreadPool; the getter below returns whatever was
     * last stored there.
     */
    public static void setRefreshExecutorService(ExecutorService pool) {
        CommonUtils.singleThreadPool = pool;
    }

    public static ExecutorService getRefreshExecutorService() {
        return CommonUtils.singleThreadPool;
    }

    // 系统的一些variable
    public static void initApplication(Context appContext, AppStatus basicAppStatus, ICcogAction iCcogAction) {
        CommonUtils.context = appContext;
        // Resources are taken from the context assigned on the line above, so that assignment must
        // come first; a null appContext fails here.
        CommonUtils.resources = CommonUtils.context.getResources();


        CommonUtils.setAppStatus(basicAppStatus);

        CommonUtils.setICcogAction(iCcogAction);
    }

    public static void setSnackBarLoginDialog(Dialog dialog) {
        CommonUtils.dialog = dialog;
    }

    /**
     * The account id lives in CommonUtils.defaultErrorCode; this getter and the setter below share
     * that one field.
     */
    public static String getAccountId() {
        return CommonUtils.defaultErrorCode;
    }

    public static void setAccountId(String accountId) {
        CommonUtils.defaultErrorCode = accountId;
    }


    /**
     * The listener is held by LoginManager, not by CommonUtils like the other interfaces.
     */
    public static void setLoginLogoutInterface(LoginLogoutInterface loginLogoutInterfaces) {
        LoginManager.loginListener = loginLogoutInterfaces;
    }

    public static String defaultText = "";
    public static void setPreIPOCode(String preIPOCode) {
        CommonUtils.preIPOCode = preIPOCode;
    }

    public static String getPreIPOCode() {
        return CommonUtils.preIPOCode;
    }

    public static void setPortfolioHoldingInterface(TradeAPIInterface portfolioHoldingInterfaces) {
        CommonUtils.setTradeAPIInterface(portfolioHoldingInterfaces);
    }

    public static void setRetryInterface(RetryInterface retryInterface) {
        CommonUtils.setRetryInterface(retryInterface);
    }


    public static void showLoginOrLogoutPop(Context context) {
        CommonUtils.showLoginOrLogoutPop(context);
    }

    public static void dismissLoginOrLogoutPop() {
        CommonUtils.dismissLoginOrLogoutPop();
    }

    /**
     * Returns the raw CommonUtils.loginOn field, whereas isLevelOneLoginOn asks a CommonUtils
     * method instead.
     */
    public static boolean isLoginOn() {
        return CommonUtils.loginOn;
    }


    public static boolean isLevelOneLoginOn() {
        return CommonUtils.isLevelOneLoginOn();
    }

    /**
     * Acts only when DuplicateLoginController reports a duplicate-login logout and a
     * WindowHandleInterface is registered. It dismisses any open login pop before showing a fresh
     * one on the current activity, then clears the flag so later calls do nothing. With no handler
     * registered the flag stays set, so a later call can still show the pop.
     */
    public static void showLoginByKickOut() {
        if (DuplicateLoginController.isLogoutForDuplicate()) {
            if (CommonUtils.getWindowHandleInterface() != null) {
                CommonUtils.getWindowHandleInterface().dismissLoginOrLogoutPop();
                CommonUtils.getWindowHandleInterface().showLoginOrLogoutPop(CommonUtils.currentActivity);
                DuplicateLoginController.setLogoutForDuplicate(false);
            }
        }
    }

    public static void goToLogout(Context context) {
        LoginManager.goToLogout(context);
    }

    /**
     * Uses the application context stored by initApplication, so it depends on that having run.
     */
    public static void goToLogout() {
        LoginManager.goToLogout(CommonUtils.context);
    }

    public static void cancelTimerForSessionExpired() {
        LoginManager.cancelTimerForSessionExpired();
    }



    public static String getIsRestricted() {
        return CommonUtils.isRestricted;
    }

    public static String getIsRestrictedCopy() {
        return CommonUtils.isRestrictedCopy;
    }

    /**
     * baseActivity is separate from currentActivity, which setCurActivity sets and which
     * showLoginByKickOut and StatusBarUtil.setDialogColor read.
     */
    public static void setMainActivity(FragmentActivity thisActivity_) {
        CommonUtils.baseActivity = thisActivity_;
    }

    public static void setWindowHandleInterface(WindowHandleInterface windowHandleInterface) {
        CommonUtils.setWindowHandleInterface(windowHandleInterface);
    }

    public static void setISideBarControl(ISideBarControl iSideBarControl) {
        CommonUtils.setISideBarControl(iSideBarControl);
    }

    public static void setCurActivity(FragmentActivity curActivity) {
        CommonUtils.currentActivity = curActivity;

    }

    public static void onWelcomeRetryClick(Activity activity) {
        // The bitmap data loads on a new background thread while retryFinish runs at once on the
        // calling thread, so the retry callback does not wait for the load; getmRetry must return
        // a non-null handler.
        new Thread(() -> Bmp108Loader.initData(activity)).start();
        CommonUtils.getmRetry().retryFinish();

    }

    public static BaseLibFragment getBaseSelectedFragment() {
        return CommonUtils.getBaseSelectedFragment();
    }

    public static void initMenuParam(Context context) {
        CommonUtils.initMenuParam(context);
    }

    /**
     * Clears LandaNex's map first, then pops the top back-stack entry immediately, logging any
     * exception instead of throwing. Next it removes the secondary fragment held in CommonUtils
     * and clears that reference, and finally replaces the container resId with the new fragment.
     */
    public static void changeMainFragment(FragmentActivity activity, int resId, Fragment airMainFrag) {
        LandaNex.resetMap();
        FragmentManager fManager = activity.getSupportFragmentManager();
        try {
            fManager.popBackStackImmediate();
        } catch (Exception e) {
            Logger.w(e, "changeMainFragment failed");
        }
        FragmentTransaction fTransaction = fManager.beginTransaction();
        if (CommonUtils.getSecBase() != null) {
            fTransaction.remove(CommonUtils.getSecBase());
            CommonUtils.setSecBase(null);
        }
        fTransaction.replace(resId, airMainFrag);
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved, at the cost that the change can be lost on restore.
        fTransaction.commitAllowingStateLoss();
    }

    public static void setMenuChangeCallBack(MenuChangeCallBack menuChangeCallBack) {
        CommonUtils.setMenuChangeCallBack(menuChangeCallBack);
    }


    public static void handleMainExtra(Intent intent) {
        // Only an Intent carrying the loginState extra changes anything; the flag defaults to
        // false, and notLoggedIn is then set to the inverse of the stored login state so the two
        // agree.
        if (intent != null && intent.hasExtra("loginState")) {
            CommonUtils.setLoginOn(intent.getBooleanExtra("loginState", false));
            CommonUtils.notLoggedIn = !CommonUtils.isLoginOn();
        }
    }
}
