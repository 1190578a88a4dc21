/*
 * Static entry point through which a host app configures the library and reads its state,
 * forwarding nearly every call to CommonUtils, LoginSessionUtil, NetDataHelper or AuxiliaryUtil.
 * Most setters write those classes' static fields directly, so each value is shared process-wide
 * and the last caller wins. initApplication stores the context that goToLogout() later reads, so
 * it has to run first. The two region methods both keep AuxiliaryUtil's server type in step with
 * LoginSessionUtil's region, with any region other than "HK" mapping to true.
 */
package com.talrotia.library.external.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.interfaces.HandlerInterface;
import com.talrotia.library.android.interfaces.LoginOrLogoutViewsInterface;
import com.talrotia.library.android.interfaces.MenuChangeCallBack;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.interfaces.TradeAPIInterface;
import com.talrotia.library.android.interfaces.WindowHandleInterface;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.LoginSessionUtil;
import com.talrotia.library.android.util.NetDataHelper;
import com.talrotia.library.external.BaseLibFragment;

import java.util.concurrent.ExecutorService;

public class MainHelper {

	/**
	 * Pairs each login or connection stage with a bracketed numeric code, so a code string can be
	 * turned back into its stage.
	 */
	public enum LoginErrorCode {
		CheckVersion("[10000]"), ClientDeviceBind("[10001]"), VersionAdapt("[10002]")
		, SecondPwdQuestion("[10003]"), Client2FA("[10004]"), UserLogin("[10005]")
		,QuoteServer("[11000]") ,BSTelleTro("[20000]");
		public String code;

		LoginErrorCode(String code){
			this.code = code;
		}

		/**
		 * Returns the first constant, in declaration order, whose code contains str or equals it
		 * ignoring case, or null if none matches. "10001" matches ClientDeviceBind because
		 * "[10001]" contains it, while a shorter fragment such as "1000" already matches
		 * CheckVersion. A null str throws NullPointerException from String.contains.
		 */
		public static LoginErrorCode mapErrorCode(String str){

			for(LoginErrorCode code:values()){
				if(code.code.contains(str) || code.code.equalsIgnoreCase(str)){
					return code;
				}
			}
			return null;

		}
	}

	/**
	 * Empty until initApplication builds it, and readable from anywhere afterwards.
	 */
	public static String userAgent = "";

	public static void initMenuParam() {
		CommonUtils.initMenuParam();
	}

	/**
	 * Sets the handler interface used by the network data helper.
	 *
	 * @param handlerInterface
	 */
	public static void setHandlerInterface(HandlerInterface handlerInterface) {
		NetDataHelper.setHandlerInterface(handlerInterface);
	}

	public static void initApplication(Context context, AppStatus appStatus, String ua_module_id, String ua_version_id) {
		CommonUtils.context = context;
		CommonUtils.resources = context.getResources();
		CommonUtils.setAppStatus(appStatus);
		// With module "abc" and version "1.2" this yields "abc/1.2 (Android <release>)
		// <manufacturer> <model>".
		userAgent = ua_module_id + "/" + ua_version_id + " (Android " + Build.VERSION.RELEASE + ") "
				+ Build.MANUFACTURER + " " + Build.MODEL;
		// Publishes the string as the JVM-wide http.agent property, which Java's default HTTP
		// connections send as their User-Agent.
		System.setProperty("http.agent", userAgent);
	}

	public static void setServerRegion(String serverRegion) {
		// The comparison is exact and case-sensitive, so "hk", null and any other value all set
		// the server type to true.
		AuxiliaryUtil.setServerType(!"HK".equals(serverRegion));
		LoginSessionUtil.setServerRegion(serverRegion);
	}

	public static void onWelcomeRetryClick(final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				initNetDataInBackground(activity);
			}
		}).start();

		// Runs right after the thread starts, without waiting for initNetData to finish.
		CommonUtils.getmRetry().retryFinish();
	}

	public static void beforeStartMainActivity(Activity activity){
		// Resets the collect counter and drops the handler so NetDataHelper no longer reports to
		// the welcome screen's handler.
		NetDataHelper.setCollectCount(0);
		setHandlerInterface(null);
	}

	private static void initNetDataInBackground(Activity activity) {
		NetDataHelper.initNetData(activity);
	}

	public static void setRetryInterface(RetryInterface retryInterface) {
		CommonUtils.setRetryInterface(retryInterface);
	}

	public static void loginQuoteServer(Context context, String username, String password, int timeout) {
		LoginSessionUtil.loginQuoteServer(context, username, password, timeout);
	}

	public static void setSnackBarLoginDialog(Dialog dialog) {
		CommonUtils.snackBarLoginDialog = dialog;
	}

	public static void showLoginOrLogoutPop(Context context) {
		CommonUtils.showLoginOrLogoutPop(context);
	}

	public static void setCurActivity(FragmentActivity activity) {
		CommonUtils.currentActivity = activity;
	}

	public static BaseLibFragment getBaseSelectedFragment() {
		return CommonUtils.getBaseSelectedFragment();
	}

	public static void saveUserInfo(Context context, String user, String pwd, boolean isSave) {
		LoginSessionUtil.saveUserInfo(context, user, pwd, isSave);
	}

	public static void setmLoginOrLogoutCall(LoginOrLogoutViewsInterface loginOrLogoutViewsInterface) {
		LoginSessionUtil.mLoginOrLogoutCall = loginOrLogoutViewsInterface;
	}

	public static void cancelTimerForSessionExpired() {
		LoginSessionUtil.cancelTimerForSessionExpired();
	}

	public static void dismissLoginOrLogoutPop() {
		CommonUtils.dismissLoginOrLogoutPop();
	}

	public static boolean isShowingTerminalDialog() {
		return LoginSessionUtil.isShowDialTerminal;
	}


	public static boolean isLoginOn() {
		return CommonUtils.isLoginOn;
	}

	public static void setMainActivity(FragmentActivity mainActivity) {
		CommonUtils.baseActivity = mainActivity;
	}


	public static String getAccountId() {
		return CommonUtils.accountId;
	}

	public static void setAccountId(String accountId) {
		CommonUtils.accountId = accountId;
	}



	public static float getMenuHeight(){
		return CommonUtils.menuHeight;
	}

	public static void setmJumpPosition(int position) {
		CommonUtils.mJumpPosition = position;
	}

	public static int getmJumpPosition() {
		return CommonUtils.mJumpPosition;
	}

	public static BaseLibFragment getCurrentMainFragment() {
		return CommonUtils.mainFragment;
	}
	public static String getIsRestricted() {
		return CommonUtils.isRestricted;
	}
	public static String getIsRestrictedCopy(){
		return CommonUtils.isRestrictedCopy;
	}

	/**
	 * Picks the server region from the restriction flag and applies it.
	 */
	public static String getCheckRestrictedServerRegion() {
		String serverRegion;
		// Only "N", in any case, picks a mainland region; null or any other flag falls through to
		// "HK".
		if("N".equalsIgnoreCase(CommonUtils.isRestricted)) {
			try {
				//make sure it will have SH or GZ
				int index = (int) (System.currentTimeMillis() % 3);
				// The current time in milliseconds modulo 3 picks the region: 0 gives GZ, while 1
				// and 2 give SH. For example, 1000 % 3 = 1, which selects SH. SH therefore comes
				// up about twice as often as GZ.
				serverRegion = index == 0 ? "GZ" : index == 1 ? "SH" : index == 2 ? "SH" : "GZ";
			}catch (Exception e){
				serverRegion = "GZ";
			}
		}
		else
			serverRegion = "HK";
		LoginSessionUtil.setServerRegion(serverRegion);
		// Reads the region back from LoginSessionUtil rather than using the local variable, so the
		// server type matches whatever the session util actually stored.
		AuxiliaryUtil.setServerType(!"HK".equals(LoginSessionUtil.getServerRegion()));
		return LoginSessionUtil.getServerRegion();
	}

	public static boolean isJumpFromMenu() {
		return CommonUtils.isJumpFromMenu;
	}

	public static void setJumpFromMenu(Boolean isFromMenu) {
		CommonUtils.isJumpFromMenu = isFromMenu;
	}

	public static ExecutorService getRefreshExecutorService() {
		return CommonUtils.refreshExecutorService;
	}

	public static void setRefreshExecutorService(ExecutorService refreshExecutorService) {
		CommonUtils.refreshExecutorService = refreshExecutorService;
	}


	public static void changeMainFragment(FragmentActivity mMainActivity, int mainReplaceId, Fragment fragment) {
		// Clears saved view state first, so the new main fragment starts without state left by the
		// previous one.
		viewstate.ViewStateMap.resetMap();
		FragmentManager fm = mMainActivity.getSupportFragmentManager();
		try {
			// Pops the top back-stack entry synchronously before the swap. A failure, such as
			// popping after state was saved, is only logged and the replacement still goes ahead.
			fm.popBackStackImmediate();
		}catch (Exception e){
			e.printStackTrace();
		}
		FragmentTransaction ft = fm.beginTransaction();
		// The secondary fragment is removed in the same transaction as the replace, and its
		// reference is cleared so it is not removed twice.
		if (CommonUtils.getSecBase() != null) {
			ft.remove(CommonUtils.getSecBase());
			CommonUtils.setSecBase(null);
		}
		ft.replace(mainReplaceId, fragment);
		// Commits even after the activity has saved its state rather than throwing, at the cost of
		// possibly losing this change on restore.
		ft.commitAllowingStateLoss();
	}

	public static void setMenuChangeCallBack(MenuChangeCallBack menuChangeCallBack){
		CommonUtils.setMenuChangeCallBack(menuChangeCallBack);
	}

	public static void setWindowHandleInterface(WindowHandleInterface windowHandleInterface) {
		CommonUtils.setWindowHandleInterface(windowHandleInterface);
	}

	/**
	 * Registers the given TradeAPIInterface with CommonUtils.
	 */
	public static void setPortfolioHoldingInterface(TradeAPIInterface windowHandleInterface) {
		CommonUtils.setTradeAPIInterface(windowHandleInterface);
	}

	public static void setPreIPOCode(String preIPOCode) {
		CommonUtils.preIPOCode = preIPOCode;
	}

	public static String getPreIPOCode() {
		return CommonUtils.preIPOCode;
	}

	public static String getUserName() {
		return LoginSessionUtil.getUserName();
	}

	public static void showLoginByKickOut() {
		// Acts only when the kicked-out flag is set and a window handler is registered. It closes
		// any open login popup and reopens it on the current activity, then clears the flag so
		// further calls do nothing until it is set again.
		if(session.KickOutState.kickedOut && CommonUtils.getWindowHandleInterface()!=null) {
			CommonUtils.getWindowHandleInterface().dismissLoginOrLogoutPop();
			CommonUtils.getWindowHandleInterface().showLoginOrLogoutPop(CommonUtils.currentActivity);
			session.KickOutState.kickedOut = false;
		}
	}


	public static void requestVerifyCompany(Context context) {
		LoginSessionUtil.requestVerifyCompany(context);
	}

	public static void goToLogout() {
		// Uses the context stored by initApplication.
		LoginSessionUtil.goToLogout(CommonUtils.context);

	}

	public static void goToLogout(Context context) {
		LoginSessionUtil.goToLogout(context);

	}

	public static void handleMainExtra(Intent intent){
		// Leaves both flags untouched unless the intent carries a "loginState" extra.
		if(intent!=null&& intent.hasExtra("loginState")){
			boolean loginStatus = intent.getBooleanExtra("loginState",false);
			CommonUtils.isLoginOn = loginStatus;
			// loginStatus is always stored as the opposite of isLoginOn.
			CommonUtils.loginStatus = !loginStatus;
		}
	}

	public static void setIsShowTradingOfAshare(boolean isShowing) {
		CommonUtils.setIsShowTradingOfAshare(isShowing);
	}
}
