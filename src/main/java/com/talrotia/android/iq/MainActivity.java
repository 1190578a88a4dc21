/*
 * Runs the app's main screen. It has a bottom tab bar of radio-button tabs built from
 * MainMenuConfig, a content area whose fragment is swapped when a tab is checked, a retry bar, a
 * bottom ad banner and a sidebar view. In onCreate it registers itself with MainController as the
 * current activity and as the menu, sidebar, portfolio and window callbacks, then picks the
 * starting tab from how the login state changed since the last run. Its main-looper handler,
 * published through CommonUtils.setHandler, turns numeric message codes into toasts, reconnect
 * dialogs, enterprise checks and activity restarts. A sidebar update waits in pendingSideBarPage
 * until the web-setting request has settled the start-up popup.
 */
package com.talrotia.android.iq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.enterprise.EnterpriseLoginUtil;
import com.dorravio.android.talrotia.setting.level_one.PersonalCenterActivity;
import com.dorravio.android.talrotia.setting.level_two.MorePopupDialog;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.talrotia.sidebar.BsSideBarPlaygroundView;
import com.dorravio.android.talrotia.sidebar.SideBarHelper;
import com.dorravio.android.request.DefaultResponse;
import com.dorravio.android.request.RequestCallback;
import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayPage;
import com.dorravio.android.util.reconnect.ReconnectManager;
import com.talrotia.android.iq.trade.TradeDialogHelper;
import com.talrotia.android.iq.util.login.LoginSession;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.interfaces.ISideBarControl;
import com.talrotia.library.android.interfaces.MenuChangeCallBack;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.interfaces.TradeAPIInterface;
import com.talrotia.library.android.interfaces.WindowHandleInterface;
import com.talrotia.library.android.util.AfterLoginLandingUtil;
import com.talrotia.library.android.util.BackgroundHandlingUtil;
import com.talrotia.library.android.util.CommonActivityLauncher;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.DeviceParamsUtil;
import com.talrotia.library.android.util.GsonUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalroTiaCustomToast;
import com.talrotia.library.components.MyRadioGroup;
import com.talrotia.library.components.TabBarButton;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.ad_banner.OtherBannerAdView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.MainMenuConfig;
import com.talrotia.library.mq.RelaunchHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.BSWebAPILanding;
import com.talrotia.library.mq.bs.WebSettingResponse;
import com.talrotia.library.mq.bs.codelist.BSStockListUtil;
import com.talrotia.library.mq.bs.openacc_web_base.BSCreateAccountFramingActivity;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.talrotia.library.utilities.MenuStruct;
import com.android.volley.VolleyError;

import api.SessionApi;

import appcore.AppLog;
import appcore.DialogStyler;
import appcore.MainController;

import bravevo.BraveVoHelper;
import bravevo.BraveVoPopup;

import dialog.DialogUtil;
import dialog.TwinButtonMessageDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import orientation.MainOrientationListener;

import portfolio.PortfolioCache;

import threading.AppExecutors;

import tradeapi.TradeApiConfig;

import tradeconfig.TradeDomainConfig;

import xb.u_2;

/**
 * Implements the callback interfaces that MainController calls back into, so tab changes, sidebar
 * updates, retry and session renewal requested elsewhere all land on this activity.
 */
public class MainActivity extends BaseAppActivity implements MenuChangeCallBack, ISideBarControl, RetryInterface, TradeAPIInterface {

    private final static String TAG = "MainActivity";
    /**
     * Set in onPause and cleared in onResume. onRootLayoutChanged ignores layout changes while it
     * is true.
     */
    private boolean paused = false;
    private View rootView;
    public LinearLayout retryLayout;
    private TransTextView retryButton;
    private MyRadioGroup menuRadioGroup;
    private MorePopupDialog morePopup;
    /**
     * Tab positions, not menu ids. On a game server, buildMenuTabs gives the buttons at these
     * positions state 3 instead of 2, and the first_item and fourth_item overlays are laid over
     * positions 0 and 3.
     */
    private final List<Integer> gameServerTabIndexes = Arrays.asList(0, 3);

    private OtherBannerAdView adBannerView;
    private BsSideBarPlaygroundView sideBarPlaygroundView;
    private BraveVoPopup braveVoPopup;
    /**
     * Kept in a field so that the instance passed to observe in onCreate is the same one removed
     * in onDestroy.
     */
    private final Observer<Boolean> sameTradeDayObserver = b -> onSameTradeDayChanged(b);
    /** Sidebar page kept until the crazy ad is handled and the sidebar view exists. */
    private BsSideBarDisplayPage pendingSideBarPage = null;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message through the shared handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj must be an Integer for a dialog to be shown; handleReconnectTcp drops
                // any other object.
                case 1: // RECONNECT_TCP
                    handleReconnectTcp(msg.obj);
                    break;
                case 2: // RECONNECT_TCP_FROM_BACKGROUND
                    handleBackgroundReconnect();
                    break;
                case 11:
                    new TalroTiaCustomToast(CommonUtils.currentActivity).setText(R.string.com_talrotia_net_error).setDuration(1).show();
                    break;
                case 13:
                    CommonActivityLauncher.showMessage(R.string.com_talrotia_timeout_logout, false);
                    break;
                // Codes 11 and 12 show short toasts for network and password errors using the
                // activity CommonUtils currently records, which may not be this one.
                case 12:
                    new TalroTiaCustomToast(CommonUtils.currentActivity).setText(R.string.com_talrotia_login_error_pass).setDuration(1).show();
                    break;
                case 21:
                    // Sent by onRootLayoutChanged after the root height changes, so the login
                    // dialog can resize to the new window.
                    LoginLogoutPopup.LoginDialogHelper.refreshWindowAttr();
                    break;
                case 15:
                    CommonActivityLauncher.dismissLoadingDialog();
                    break;
                case 5: // START_ENTERPRISE_CHECKING
                    AppLog.i(TAG, "handleMessage(START_ENTERPRISE_CHECKING)");
                    // The enterprise-streaming flag is captured before the check starts so the
                    // callback can compare the old value with the checked result.
                    boolean isIqEnterprise = ConfigurationUtils.isUsingEnterpriseBeforeLoginStreaming();
                    EnterpriseLoginUtil.startChecking(MainActivity.this, b -> handleLoginStateChange(isIqEnterprise, b));
                    break;
                case 6:
                    EnterpriseLoginUtil.downgradeToLv1Snapshot(MainActivity.this, this::restartAfterCallback);
                    break;
                // Renews the session under the current session id, then resets the enterprise
                // settings, which also restarts the activity.
                case 3:
                    renewSession(LoginSession.getSessionID());
                    resetEnterpriseState(MainActivity.this);
                    break;
                default:
                    break;
            }
        }

        private u_2 restartAfterCallback() {
            restartActivity();
            return u_2.a;
        }

        // Restarts when the checked state differs from the captured one. For example, false before
        // and true after restarts, while true before and true after only refreshes the current
        // fragment. When both are false, nothing happens. The refresh is posted so it runs after
        // the current message has finished.
        private u_2 handleLoginStateChange(boolean beforeValue, Boolean currentValue) {
            if (beforeValue != currentValue) {
                restartActivity();
            } else if (currentValue) {
                MainActivity.this.handler.post(this::refreshCurrentFragment);
            }
            return u_2.a;
        }

        private void refreshCurrentFragment() {
            // A null current fragment is skipped without refreshing.
            BaseLibFragment fragment = CommonUtils.currentLibFragment;
            if (fragment != null) {
                fragment.forceRefresh();
            }
        }
    };

    /**
     * Given to MainController in onCreate. isWindowShowing reports true when either the more popup
     * or the login/logout popup is open.
     */
    private final WindowHandleInterface windowHandler = new WindowHandleInterface() {
        @Override
        public void showLoginOrLogoutPop(Context context) {
            LoginLogoutPopup.show(context);
        }

        @Override
        public void dismissLoginOrLogoutPop() {
            LoginLogoutPopup.dismiss();
        }

        @Override
        public void showExitPop() {
            showExitDialog(MainActivity.this);
        }

        @Override
        public boolean isWindowShowing() {
            if ((morePopup != null && morePopup.isShowing()))
                return true;
            return LoginLogoutPopup.isShowing();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        MainController.setCurActivity(this);
        MainController.setMainActivity(this);
        MainController.setRetryInterface(this);
        // Re-applies the checked tab through the launcher and rechecks notice rights unless
        // skipMenuJumpOnResume is set.
        if (!skipMenuJumpOnResume) {
            CommonActivityLauncher.jumpToMenu(menuRadioGroup.getCheckedRadioButtonId());
            SettingHelper.checkNoticeRight();
        }
        MainController.showLoginByKickOut();
        // A one-shot flag, cleared before use, so the account-creation screen opens once. It uses
        // request code 8800, the same as the create-account button.
        if (Welcome.isAccountOpen) {
            Welcome.isAccountOpen = false;
            Activity activity = AuxiliaryUtil.getCurActivity();
            if (activity != null) {
                activity.startActivityForResult(new Intent(activity, BSCreateAccountFramingActivity.class), 8800);
            }
        }
        if (Welcome.landingSanitizer != null) {
            // The landing is handed off once and then cleared, so a later resume does not replay
            // the deep link.
            BSWebAPILanding.deepLinkLandingHandle(AuxiliaryUtil.getCurActivity(), Welcome.landingSanitizer, this::handleDeepLinkLanding);
            Welcome.landingSanitizer = null;
        }
        if (adBannerView != null)
            adBannerView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (adBannerView != null)
            adBannerView.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press is decided entirely by CommonActivityLauncher. Its return value tells
        // whether the event is consumed, and other keys go to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return CommonActivityLauncher.handleOnKeyBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Published before the rest of setup so that messages sent during initialisation already
        // reach this activity's handler.
        CommonUtils.setHandler(handler);
        MainController.handleMainExtra(getIntent());
        MainController.setCurActivity(this);
        MainController.setPortfolioHoldingInterface(this);
        MainController.setMenuChangeCallBack(this);
        MainController.setISideBarControl(this);
        MainController.setWindowHandleInterface(windowHandler);

        rootView = findViewById(R.id.root_view);
        rootView.addOnLayoutChangeListener(this::onRootLayoutChanged);
        AppLog.d(TAG, "onCreate isStaticDataExist: " + (Welcome.isStaticDataExist));
        // Without static data the app is relaunched and the views are never built, so
        // menuRadioGroup stays null. changeMainMenu guards against that. The web-setting request
        // and the login popups below still run.
        if (!Welcome.isStaticDataExist) {
            RelaunchHelper.relaunch();
        } else {
            initViews(rootView);

            // The orientation listener is installed and then disabled straight away. A message
            // appears only when orientation cannot be detected.
            CommonUtils.setmOrientationEventListener(new MainOrientationListener(this));
            if (!CommonUtils.canDetectOrientation())
                CommonActivityLauncher.showMessage("Can't Detect Orientation!", false);
            CommonUtils.disableOrientationEventListener();
            // Set by changeLan on Android N and later just before recreate(), so the more popup
            // reopens on the recreated screen. Clearing the flag keeps later creations from
            // reopening it.
            if (CommonActivityLauncher.languageChanged) {
                CommonActivityLauncher.languageChanged = false;
                showMorePop(true);
            }
            // This branch means the user just logged in: the previous run recorded logged out and
            // the controller now reports logged in. The general alert dialog is skipped while
            // activities are queued in pendingActIds.
            if (!AuxiliaryUtil.lastLoginState && MainController.isLoginOn()) {//login
                TradeDialogHelper.showDisclaimerDialog(this);
                TradeDialogHelper.showAccountStatusRelatedDialog(this);
                TradeDialogHelper.showUMSFailDialog(this);
                if (CommonActivityLauncher.pendingActIds.isEmpty())
                    TradeDialogHelper.showAlertDialog(this);
                // The go-to-trade flag or a game-server session sends the user to tab 6. The flag
                // is cleared so the next login does not jump there again. On a game server an open
                // more popup is closed first.
                if (AfterLoginLandingUtil.getAfterLoginGotoTrade() || LoginSession.isGameServer()) {
                    if (LoginSession.isGameServer()) {
                        if (morePopup != null && morePopup.isShowing())
                            morePopup.dismiss();
                    }
                    AfterLoginLandingUtil.setAfterLoginGotoTrade(false);
                    changeMainMenu(6);
                } else {
                    // Otherwise the last tab is restored, except that tab 1 becomes tab 3. For
                    // example, curMenuId 1 opens tab 3 and curMenuId 4 opens tab 4.
                    int mainMenuId = ModuleManager.curMenuId;
                    if (mainMenuId == 1) {
                        mainMenuId = 3;
                    }
                    changeMainMenu(mainMenuId);
                    // Only the first queued activity is started. Its id is removed from the queue
                    // and its data is looked up by that id before launch.
                    if (!CommonActivityLauncher.pendingActIds.isEmpty()) {
                        int resId = CommonActivityLauncher.pendingActIds.get(0);
                        CommonActivityLauncher.pendingActIds.remove(0);
                        CommonActivityLauncher.actData = CommonActivityLauncher.pendingActData.get(resId);
                        CommonActivityLauncher.startCommonAct(resId);
                    }
                }
            } else if (AuxiliaryUtil.lastLoginState && !MainController.isLoginOn()) {//logout
                // A logout since the previous run always lands on tab 3.
                changeMainMenu(3);
            } else {
                changeMainMenu(ModuleManager.curMenuId);
            }
            NotificationUtils.registerAlert4Server(this, NotificationUtils.getRegId(), false);
            // Recorded only after the branches above, because they compare the previous value with
            // the current login state. The next creation compares against this value.
            AuxiliaryUtil.lastLoginState = MainController.isLoginOn();
            MyActivityManager.getInstance().clearBackgroundActivity(this);

            BSStockListUtil.initBSQuabetecStockList(this, false);
            BSStockListUtil.initBSCCOGList(this, false);

            // Observed with this activity as lifecycle owner, so updates stop when it is
            // destroyed. onDestroy also removes the observer explicitly.
            AuxiliaryUtil.isSameTradeDay().observe(this, sameTradeDayObserver);

            if (MainController.isLoginOn() && ConfigurationUtils.isHkQuoteTypeSs()) {
                NotificationUtils.updatePid(this);
                // Reload portfolio data
                PortfolioCache.getPorMap().clear();
                PortfolioCache.getPorCodes().clear();
                PortfolioCache.getAllPorMap(true);
            }
            showIntentAlert();
            // Not logged in: reset game server state and trade domain
            if (!MainController.isLoginOn()) {
                LoginSession.resetGameServer();
                LoginSession.resetLoginPromptMessage();
                TradeApiConfig.setSupportNewAPIServer(false);
                TradeDomainConfig.setTradeDomain(AuxiliaryUtil.getString(R.string.domain_bs_trade));
                TradeApiConfig.resetTradeDomain();
            }
        }

        // The response and error callbacks decide whether the start-up popup is shown and when a
        // deferred sidebar update may apply.
        BSWebAPI.requestWebSetting(this, this::onWebSettingResponse, this::onWebSettingError);
        landAfterLogin();

        // A one-shot request to reopen the login popup. Any open popup is dismissed first, and a
        // non-empty loginPopMessage is shown once and then cleared. Both flags are reset so the
        // popup does not reappear on the next creation.
        if (CommonActivityLauncher.reopenLoginPop) {
            MainController.dismissLoginOrLogoutPop();
            if (!TextUtils.isEmpty(CommonActivityLauncher.loginPopMessage)) {
                LoginLogoutPopup.show(this, CommonActivityLauncher.loginPopMessage);
                CommonActivityLauncher.loginPopMessage = "";
            } else {
                MainController.showLoginOrLogoutPop(this);
            }
            CommonActivityLauncher.reopenLoginPop = false;
        }
        if (CommonActivityLauncher.pendingLoginPop) {
            MainController.showLoginOrLogoutPop(this);
            CommonActivityLauncher.pendingLoginPop = false;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
            if (LoginLogoutPopup.LoginDialogHelper.isLoginDialogShowing()) {
                try {
                    LoginLogoutPopup.LoginDialogHelper.dismissLoginDialog();
                } catch (Exception e) {
                    LoginLogoutPopup.LoginDialogHelper.clearLoginViews();
                }
            }
        } catch (Exception e) {
            AppLog.e(TAG, "onRestoreInstanceState failed", e);
        }
    }

    private void showIntentAlert() {
        // Runs only when the launch intent carries a non-empty "body" extra. Both extras are
        // removed after showing, so the same intent cannot show the alert twice.
        if (getIntent() != null && getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getStringExtra("body"))) {
            new AlertDialog.Builder(this).setTitle(getIntent().getStringExtra("title")).setMessage(getIntent().getStringExtra("body"))
                    .setPositiveButton(getString(R.string.confirm), null).create().show();
            getIntent().removeExtra("title");
            getIntent().removeExtra("body");
        }
    }

    private void showExitDialog(Activity context) {
        // The builder lambda fills in the message and buttons. Only the confirm button acts, and
        // cancel passes no listener.
        DialogUtil.showTwinButtonMessageDialog(context, (TwinButtonMessageDialog.Builder builder) -> buildExitDialog(context, builder));
    }

    private static u_2 buildExitDialog(Activity context, TwinButtonMessageDialog.Builder builder) {
        builder
                .setMessage(R.string.com_talrotia_exit_the_system)
                .setButtonLeft(R.string.com_talrotia_cancel, null)
                .setButtonRight(R.string.com_talrotia_confirm, v -> exitApp(context, v));
        return u_2.a;
    }

    private static void exitApp(Activity context, View v) {
        try {
            // exitPending is set before finish so the application object can tell this finish is a
            // deliberate exit. A failure is only logged.
            MyApplication.exitPending = true;
            context.finish();
        } catch (Exception e) {
            AppLog.e(TAG, "showExitWindow failed", e);
        }
    }

    /**
     * Only height changes matter. For example, top 0 and bottom 1800 against an old bottom of 1200
     * gives 1800 versus 1200, so device parameters are recomputed, the new height is stored and
     * code 21 is sent. Width-only changes and changes while paused are ignored.
     */
    private void onRootLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (this.paused)
            return;
        int height = bottom - top;
        int oh = oldBottom - oldTop;
        if (height != oh) {
            DeviceParamsUtil.initDeviceParams(this);
            CommonUtils.rootViewHeight = height;
            CommonUtils.sendMessage(21);
        }
    }

    private void initViews(View popupView) {
        // initMenuParam runs before getMenuHeight reads the bar height, and MainMenuConfig.init
        // runs before buildMenuTabs reads menuList. The check listener is attached only after the
        // tabs exist.
        MainController.initMenuParam();
        popupView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        retryLayout = (LinearLayout) popupView.findViewById(R.id.retry_Layout);
        retryButton = (TransTextView) popupView.findViewById(R.id.retry);
        retryButton.setOnClickListener(MainActivity::onRetryClick);
        View menu = popupView.findViewById(R.id.menu);
        menuRadioGroup = (MyRadioGroup) popupView.findViewById(R.id.menu_radiogroup);
        menu.getLayoutParams().height = (int) MainController.getMenuHeight();
        MainMenuConfig.init();
        buildMenuTabs(popupView);
        ModuleManager.basesLists.clear();
        menuRadioGroup.setOnCheckedChangeListener(this::onMenuChecked);
        adBannerView = (OtherBannerAdView) popupView.findViewById(R.id.bs_webview_ad);
        // The ad banner shows only to logged-out users. updateAD and setAdVisibleWithLink may
        // change it later.
        adBannerView.setVisibility(MainController.isLoginOn() ? View.GONE : View.VISIBLE);
        sideBarPlaygroundView = (BsSideBarPlaygroundView) popupView.findViewById(R.id.side_bar_playground);
    }

    /**
     * Passes state 3 for a game-server tab and 2 otherwise. The click listener runs on every tap,
     * including taps on a tab that is already checked, which the group's check-change listener
     * does not report.
     */
    private TabBarButton createTabButton(Context context, int viewId, int nameId, int src, int width, boolean isForTradeOnly) {
        TabBarButton newsBtn1 = new TabBarButton(context);
        newsBtn1.setId(viewId);
        newsBtn1.setState(width, nameId, src, isForTradeOnly ? 3 : 2, 11);
        newsBtn1.setGravity(Gravity.CENTER);
        newsBtn1.setOnClickListener(v -> refreshTabFragment(viewId, v));
        return newsBtn1;
    }

    private void resetEnterpriseState(Context context) {
        // Clears the quote right to 0 and turns enterprise streaming off, then restarts, so the
        // new MainActivity is built under those settings.
        ConfigurationUtils.setCurrentHKQuoteRight(0);
        ConfigurationUtils.setUsingEnterpriseStreaming(false);
        restartActivity();
    }

    @Override
    public void renewSession(String sessionId) {
        // The result is only logged in both cases. The timeout comes from SettingHelper.timeout.
        SessionApi.postRenewSession(this, new RequestCallback<DefaultResponse>() {
            @Override
            public void onResponse(DefaultResponse response) {
                AppLog.d(TAG, "renewSession postRenewSession response " + response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppLog.e(TAG, "renewSession postRenewSession failed", throwable);
            }
        }, sessionId, SettingHelper.timeout);
    }

    @Override
    public void changeLan() {
        // On Android N and later the activity is recreated and onCreate reopens the more popup
        // from the languageChanged flag. Older versions rebuild the tabs in place and reselect
        // lastMenuId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CommonActivityLauncher.languageChanged = true;
            dismissMorePop();
            recreate();
        } else {
            showMorePop(false);
            MainMenuConfig.init();
            if (rootView != null)
                buildMenuTabs(rootView);
            ModuleManager.basesLists.clear();
            menuRadioGroup.clearCheck();
            changeMainMenu(ModuleManager.lastMenuId);
        }
    }

    public void changeMainTheme(boolean isChangeTheme) {
        // Follows the same rebuild order as the older-version branch of changeLan: re-init the
        // menu config, rebuild tabs, clear the group check, then reselect lastMenuId. Any
        // exception is logged rather than thrown.
        try {
            CommonActivityLauncher.setTheme(this, true);
            if (isChangeTheme)
                showMorePop(false);
            MainMenuConfig.init();
            if (rootView != null)
                buildMenuTabs(rootView);
            ModuleManager.basesLists.clear();
            menuRadioGroup.clearCheck();
            changeMainMenu(ModuleManager.lastMenuId);
        } catch (Exception e) {
            AppLog.e(TAG, "changeMainTheme failed", e);
        }
    }

    private void buildMenuTabs(View popupView) {
        // Removes existing tab buttons first so repeated rebuilds after a language or theme change
        // do not pile up tabs.
        menuRadioGroup.removeAllViews();
        ImageView menu_more_img = (ImageView) popupView.findViewById(R.id.menu_more_img);
        // The more icon is 1.25 times as wide as it is tall. With menuIconSize 62 it measures 80
        // by 64 pixels.
        menu_more_img.setLayoutParams(new LinearLayout.LayoutParams(
                (int) ((CommonUtils.menuIconSize + 2) * 1.25f),
                (int) (CommonUtils.menuIconSize + 2)
        ));
        menu_more_img.setImageDrawable(
                CommonUtils.getDrawable(CommonActivityLauncher.isBlackTheme() ? R.drawable.tab_bar_more_black : R.drawable.tab_bar_more_white)
        );
        menu_more_img.invalidate();

        int tabCount = MainMenuConfig.menuList.size();
        Resources res = getResources();
        // The screen width minus the more icon is split evenly among the menu entries. For
        // example, (1080 − 80) / 5 gives 200 pixels per tab, and any remainder is dropped by
        // integer division.
        int width = (res.getDisplayMetrics().widthPixels - menu_more_img.getLayoutParams().width) / tabCount;
        RadioGroup.LayoutParams fl2 = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.MATCH_PARENT);
        fl2.gravity = Gravity.CENTER;
        for (int i = 0; i < tabCount; i++) {
            MenuStruct ms = (MenuStruct) MainMenuConfig.menuList.get(i);
            // Null menu entries are skipped and get no button, but they still count toward
            // tabCount in the width.
            if (ms != null) {
                boolean isDisabledTab = LoginSession.isGameServer() && gameServerTabIndexes.contains(i);
                TabBarButton tabButton = createTabButton(this, ms.getMenuId(), ms.getNameRes(), ms.getIcon(), width, isDisabledTab);
                menuRadioGroup.addView(tabButton, i, fl2);
            }
        }
        // The create-account and trade overlays are each one tab wide and visible only while
        // logged out.
        View createAccountView = popupView.findViewById(R.id.create_account);
        createAccountView.getLayoutParams().width = width;
        createAccountView.setVisibility(MainController.isLoginOn() ? View.GONE : View.VISIBLE);
        createAccountView.setOnClickListener(this::onCreateAccountClick);
        // dedicated game server tabs
        View firstItemView = popupView.findViewById(R.id.first_item);
        View fourthItemView = popupView.findViewById(R.id.fourth_item);
        firstItemView.getLayoutParams().width = width;
        fourthItemView.getLayoutParams().width = width;
        if (fourthItemView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) fourthItemView.getLayoutParams()).setMargins(width * 3, 0, 0 ,0);
        }
        if (LoginSession.isGameServer()) {
            firstItemView.setVisibility(View.VISIBLE);
            fourthItemView.setVisibility(View.VISIBLE);
            // The game-server overlays are shown only in that mode and are given click handlers
            // there; otherwise they are hidden.
            firstItemView.setOnClickListener(MainActivity::onFirstItemClick);
            fourthItemView.setOnClickListener(MainActivity::onFourthItemClick);
        } else {
            firstItemView.setVisibility(View.GONE);
            fourthItemView.setVisibility(View.GONE);
        }
        View tradeBtn = popupView.findViewById(R.id.trade);
        tradeBtn.getLayoutParams().width = width;
        tradeBtn.setVisibility(MainController.isLoginOn() ? View.GONE : View.VISIBLE);
        tradeBtn.setOnClickListener(MainActivity::onTradeClick);
        menu_more_img.setOnClickListener(this::onMoreClick);
    }

    private Activity getSelfActivity() {
        return this;
    }

    public boolean isMorePopShowing() {
        return (morePopup != null && morePopup.isShowing());
    }

    private void showMorePop(boolean changeLan) {
        // Any open popup is dismissed before a new one is created, so at most one more popup from
        // this activity is showing.
        dismissMorePop();
        morePopup = new MorePopupDialog(this, changeLan);
        morePopup.show();
        DialogStyler.setDialogColor(morePopup);
    }

    /**
     * Callable from any thread because the change is posted to the main thread. It returns early
     * when the banner was never built, such as during a relaunch.
     */
    public void setAdVisibleWithLink(boolean visible, String link) {
        if (adBannerView == null) return;
        AppExecutors.onMainThread().execute(() -> applyAdVisibility(visible, link));
    }

    private void applyAdVisibility(boolean visible, String link) {
        adBannerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Loads the link only when it is non-empty and differs from the banner's current URL, so
        // repeated calls with the same link do not reload the page.
        if (!TextUtils.isEmpty(link) && !link.equals(adBannerView.getUrl())) {
            adBannerView.loadUrl(link);
        }
    }

    @Override
    public void retryFinish() {
        // Posted to the retry layout so callers off the UI thread can hide it. changeChecked also
        // calls it on every tab switch.
        retryLayout.post(this::hideRetryView);
    }

    private void hideRetryView() {
        if (retryLayout.getVisibility() != View.GONE) retryLayout.setVisibility(View.GONE);
    }

    @Override
    public void retry() {
        retryLayout.post(this::showRetryView);
    }

    private void showRetryView() {
        // Loading indicators on the current fragment are dismissed first so they do not sit over
        // the retry bar. The text is reset only when the bar becomes visible.
        MainController.getCurrentMainFragment().dismissAllLoading();
        if (retryLayout.getVisibility() != View.VISIBLE) {
            retryButton.setText(getString(R.string.com_talrotia_retry));
            retryLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setMargin(int margin) {
        // Assumes the retry layout sits inside a ConstraintLayout. Otherwise the cast throws.
        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) retryLayout.getLayoutParams();
        p.bottomMargin = margin;
    }

    @Override
    public void changeMainMenu(int menuId) {
        // Checks the tab only when the id resolves to a RadioButton inside the group, so ids
        // without a tab and calls before initViews are ignored. Checking it fires onMenuChecked,
        // which switches the fragment.
        if (menuRadioGroup != null && menuRadioGroup.findViewById(menuId) instanceof RadioButton) {
            ((RadioButton) menuRadioGroup.findViewById(menuId)).setChecked(true);
        }
    }

    public void changeChecked(int menuId) {
        // The previous tab is kept in lastMenuId before curMenuId is overwritten. changeLan and
        // changeMainTheme reselect from lastMenuId.
        ModuleManager.lastMenuId = ModuleManager.curMenuId;
        ModuleManager.curMenuId = menuId;
        // Drop pending refresh tasks before switching
        MainController.getRefreshExecutorService().shutdownNow();
        MainController.setRefreshExecutorService(Executors.newFixedThreadPool(1));
        try {
            retryFinish();
            // A missing fragment leaves the current one in place. Exceptions during the switch are
            // printed and swallowed, so the tab stays checked even if the switch fails.
            BaseFragment to = ModuleManager.getFragment(menuId);
            if (to != null) {
                MainController.changeMainFragment(this, R.id.main_content, to);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            menuRadioGroup.invalidate();
        }
    }

    private static void refreshTabFragment(int menuId, View v) {
        // Tapping the tab whose fragment is already current refreshes it and scrolls to the top.
        // Menu id 1 is excluded from this.
        if (menuId != 1 && ModuleManager.getFragment(menuId) == MainController.getCurrentMainFragment()) {
            MainController.getCurrentMainFragment().refreshBaseAndScrollTop();
        }
    }

    @Override
    public void jumpToAccount() {
        Intent intent = new Intent(this, PersonalCenterActivity.class);
        startActivity(intent);
    }

    /**
     * Passed to AfterLoginLandingUtil.land as the completion callback for one landing type. It
     * closes the more popup and selects tab 2.
     */
    private u_2 goToMainMenuAfterLanding() {
        dismissMorePop();
        changeMainMenu(2);
        return null;
    }

    private static void onFirstItemClick(View view) {
    }

    private static void onFourthItemClick(View view) {
    }

    private static void onRetryClick(View view) {
        // Refreshes the fragment current when the tap happens. The retry bar is hidden again
        // through retryFinish.
        MainController.getCurrentMainFragment().refresh();
    }

    private static void onTradeClick(View view) {
        // Marks the login as started from the trade overlay before opening the popup, so the login
        // flow can tell where it came from.
        CommonActivityLauncher.loginFromTrade = true;
        MainController.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
    }

    private void onMoreClick(View view) {
        // On a game server the more button opens the login/logout popup in place of the more
        // popup.
        if (LoginSession.isGameServer()) {
            MainController.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
        } else {
            showMorePop(false);
        }
    }

    private void onCreateAccountClick(View view) {
        startActivityForResult(new Intent(AuxiliaryUtil.getCurActivity(), BSCreateAccountFramingActivity.class), 8800);
    }

    private void onMenuChecked(RadioGroup radioGroup, int checkedId) {
        changeChecked(checkedId);
    }

    private void landAfterLogin() {
        // Landing runs only for a logged-in user. Only the AfterLoginToTormeTor landing gets the
        // tab-2 callback.
        if (MainController.isLoginOn()) {
            if (AfterLoginLandingUtil.getAfterLoginLandingObject() instanceof AfterLoginLandingUtil.LandingAction.AfterLoginToTormeTor) {
                AfterLoginLandingUtil.land(this::goToMainMenuAfterLanding);
            } else {
                AfterLoginLandingUtil.land();
            }
        }
    }

    private void handleReconnectTcp(Object msgObj) {
        // Ignored while the app is in the background. When a background reconnection is being
        // handled, this code steps aside so the reconnect dialog is not shown twice.
        if (CommonUtils.getAppStatus().isAppOnForeground()) {
            if (!BackgroundHandlingUtil.isHandlingBackgroundReconnection()) {
                if (msgObj instanceof Integer) {
                    AppLog.i(TAG, "RECONNECT_TCP");
                    ReconnectManager.displayReconnectDialog((Integer) msgObj);
                }
            } else {
                AppLog.i(TAG, "RECONNECT_TCP -> should be handled by RECONNECT_TCP_FROM_BACKGROUND");
            }
        }
    }

    private void handleBackgroundReconnect() {
        // The flag is cleared after the dialog is shown, so each background reconnection shows at
        // most one dialog from this path.
        if (BackgroundHandlingUtil.isHandlingBackgroundReconnection()) {
            AppLog.i(TAG, "RECONNECT_TCP_FROM_BACKGROUND");
            ReconnectManager.displayReconnectDialog();
            BackgroundHandlingUtil.setHandlingBackgroundReconnection(false);
        }
    }

    private void onSameTradeDayChanged(Boolean isSameTradeDay) {
        // Called on each change of the isSameTradeDay LiveData, including the current value
        // delivered once observing starts.
        AppLog.d("BS_CN", "CCOGMap isSameTradeDay = " + isSameTradeDay);
        // The quabetec list is always reloaded with true. The CCOG list is passed true only when
        // the trade day differs.
        if (isSameTradeDay) {
            BSStockListUtil.initBSQuabetecStockList(MainActivity.this, true);
            BSStockListUtil.initBSCCOGList(MainActivity.this, false);
        } else {
            BSStockListUtil.initBSQuabetecStockList(MainActivity.this, true);
            BSStockListUtil.initBSCCOGList(MainActivity.this, true);
        }
    }

    private void onWebSettingResponse(String response) {
        AppLog.d(TAG, "requestWebSetting response : " + response);
        try {
            WebSettingResponse webSetting = GsonUtil.getGson().fromJson(response, WebSettingResponse.class);
            // The start-up popup is shown only when settings are present and the start
            // advertisement is enabled. Otherwise it is marked handled at once, and any waiting
            // sidebar update is applied.
            if (webSetting.getSettings() != null && webSetting.getSettings().getEnableOnStartAdv()) {
                showBraveVo(webSetting.getSettings().getOnStartAdvCountDownSecond());
            } else {
                BraveVoHelper.setBraveVoHandled(true);
                applyPendingSideBar();
            }
        } catch (Exception e) {
            AppLog.e(TAG, "requestWebSetting parsing failed", e);
            BraveVoHelper.setBraveVoHandled(true);
            applyPendingSideBar();
        }
    }

    private void onWebSettingError(VolleyError error) {
        // A failed request also marks the popup handled and releases any waiting sidebar update.
        AppLog.e(TAG, "requestWebSetting failed", error);
        BraveVoHelper.setBraveVoHandled(true);
        applyPendingSideBar();
    }

    private void showBraveVo(int countDownSecond) {
        // The popup callback stores and shows the popup, and the skip callback releases the
        // waiting sidebar update. Neither is applied here directly.
        BraveVoHelper.handleBraveVo(this, countDownSecond,
                this::showBraveVoPopup,
                this::onBraveVoSkipped);
    }

    public BraveVoPopup getBraveVoPopup() {
        return braveVoPopup;
    }

    private u_2 showBraveVoPopup(BraveVoPopup popup) {
        // Kept so getBraveVoPopup can return the popup currently shown.
        braveVoPopup = popup;
        braveVoPopup.show();
        return u_2.a;
    }

    private u_2 onBraveVoSkipped() {
        applyPendingSideBar();
        return u_2.a;
    }

    private u_2 handleDeepLinkLanding(BSWebAPILanding landing) {
        // Only the sidebar landing is acted on. Other landings are ignored here.
        if (landing == BSWebAPILanding.LANDING_SIDEBAR) {
            SideBarHelper.handleDeeplink(this);
        }
        return u_2.a;
    }

    @Override
    protected void onDestroy() {
        CommonActivityLauncher.onMainActivityDestroy();
        // The observer is removed and the more popup dismissed before super.onDestroy, while the
        // window still exists.
        AuxiliaryUtil.isSameTradeDay().removeObserver(sameTradeDayObserver);
        if (braveVoPopup != null) {
            braveVoPopup = null;
        }
        dismissMorePop();
        super.onDestroy();
    }

    @Override
    public void dismissMorePop() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    public void restartActivity() {
        // Starts a fresh MainActivity from whichever activity is current, finishes the registered
        // main activity and clears the controller's reference to it, then finishes the current
        // activity. The new one is started before anything finishes.
        Activity currentA = AuxiliaryUtil.getCurActivity();
        Intent intent = new Intent(currentA, MainActivity.class);
        Activity mainA = AuxiliaryUtil.getMainActivity();
        currentA.startActivity(intent);
        if (mainA != null) {
            mainA.finish();
            MainController.setMainActivity(null);
        }
        currentA.finish();
    }

    @Override
    public void updateSideBar(BsSideBarDisplayPage beanUpdateSideBar) {
        // Deferred while the sidebar view is missing or the start-up popup is unresolved. A later
        // page replaces an earlier waiting one, so only the latest is applied.
        if (sideBarPlaygroundView == null || !BraveVoHelper.isBraveVoHandled()) {
            // Defer until the crazy ad is handled
            pendingSideBarPage = beanUpdateSideBar;
            return;
        }
        // Cleared before applying, so a later applyPendingSideBar does not apply the same page
        // again.
        pendingSideBarPage = null;
        SideBarHelper.updateSideBarPlaygroundView(this, sideBarPlaygroundView, beanUpdateSideBar, this::getSelfActivity);
    }

    private void applyPendingSideBar() {
        if (pendingSideBarPage != null) {
            // Goes back through updateSideBar, which defers again if the view or popup is still
            // not ready.
            updateSideBar(pendingSideBarPage);
        }
    }

    @Override
    public void showSideBar() {
        if (sideBarPlaygroundView != null) {
            sideBarPlaygroundView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideSideBar() {
        if (sideBarPlaygroundView != null) {
            sideBarPlaygroundView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateAD(String url) {
        // Loads only when the URL is non-empty, the banner exists, the user is logged out and the
        // current activity is a MainActivity. Otherwise the URL is dropped.
        if (!StringUtil.isEmpty(url)) {
            if (adBannerView != null && !MainController.isLoginOn() && CommonUtils.currentActivity instanceof MainActivity) {
                AppLog.i(TAG, "updated bottom ad -> " + url);
                adBannerView.loadUrl(url);
            }
        }
    }
}
