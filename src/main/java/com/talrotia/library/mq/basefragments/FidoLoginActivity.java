/*
 * Base activity that hosts two-factor FIDO login along with shared screen behavior. doLoginAuth
 * checks the stored service user, requests the server list and starts StartLoginTask. Success then
 * passes through startFidoLogin, ContinueLoginCallback, ContinueLoginTask,
 * ContinueLogin2SendCallback, ContinueLogin2Task and PostAuthCallback, each holding the step
 * before it. Failures go through onLoginFailed to reportDaonError and a DaonErrorCallback dialog.
 * The steps close the shared progress dialog with dismissProgressDialog. The activity also applies
 * the settings locale, custom transitions and system night mode changes, and forwards pending
 * promo pushes as broadcasts.
 */
package com.talrotia.library.mq.basefragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.dorravio.android.talrotia.BsApplication;
import com.dorravio.android.talrotia.MainActivity;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.Welcome;
import com.dorravio.android.talrotia.setting.level_one.PersonalCenterActivity;
import com.dorravio.android.talrotia.setting.level_two.SettingActivity;
import com.dorravio.android.talrotia.setting.level_two.SettingFragment;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.bs.BSWebAPILanding;
import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.authservice.StartLoginDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.StartLoginDataSend;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import java.util.HashSet;
import java.util.Set;

import ui.dialog.LoadingDialog;
import app.qualevik.DaonErrorReporter;
import app.qualevik.BindedSecuritiesHelper;
import app.core.LocaleContextWrapper;
import logging.AppLogger;

import kotlin.Unit;

import app.notification2.NotificationReceiver;
import app.serverconfig.ServerConfig;

public class FidoLoginActivity extends BaseActivity {
    /**
     * Transition animations from SettingHelper. Indices 0 and 1 are used when starting activities
     * and 2 and 3 on finish, so a non-null array needs at least four entries.
     */
    private int[] activityAnim;
    /**
     * The single loading dialog this activity tracks. showProgressDialog replaces it, and
     * dismissProgressDialog closes and clears it.
     */
    private LoadingDialog progressDialog;
    /**
     * Night bits of uiMode, recorded in onCreate and updated on change, so onConfigurationChanged
     * reacts only when the mode actually differs.
     */
    private int nightMode;

    /**
     * Forwards a promo push held in Welcome.pendingIntent as a broadcast, with no registered
     * receiver needed. Extras are copied as strings, a missing optional extra becomes an empty
     * string, and the disable flag is passed in its string form.
     */
    public static void checkBSPromoPushWithoutReceiver() {
        AppLogger.i("checkBSPromoPushWithoutReceiver Welcome.bsIntent: %s", Welcome.pendingIntent);
        Intent pendingIntent;
        if ((pendingIntent = Welcome.pendingIntent) != null) {
            Context globalContext = AuxiliaryUtil.getGlobalContext();
            Bundle extras;
            // Only a push with body and title, a typeId that is absent or exactly BS, and neither
            // srvUserId nor client_acc_id is forwarded. Any other intent stays pending untouched.
            if ((extras = pendingIntent.getExtras()) != null && !extras.isEmpty() && extras.containsKey("body") && extras.containsKey("title") && (!extras.containsKey("typeId") || "BS".equals(extras.get("typeId"))) && !extras.containsKey("srvUserId") && !extras.containsKey("client_acc_id")) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("OUT_FCM_NOTIFICATION_MESSAGE", String.valueOf(extras.get("body")));
                    intent.putExtra("OUT_FCM_NOTIFICATION_TITLE", String.valueOf(extras.get("title")));
                    intent.putExtra("OUT_FCM_CATEGORY", extras.containsKey("category") ? String.valueOf(extras.get("category")) : "");
                    intent.putExtra("OUT_FCM_LINK", extras.containsKey("link") ? String.valueOf(extras.get("link")) : "");
                    intent.putExtra("OUT_FCM_LINK_TYPE", extras.containsKey("link_type") ? String.valueOf(extras.get("link_type")) : "");
                    intent.putExtra("OUT_FCM_DISABLE_KNOWN_BUTTON", extras.containsKey("disable_known_button") ? String.valueOf(extras.get("disable_known_button")) : "");
                    intent.setAction("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION");
                    if (globalContext != null) {
                        globalContext.sendBroadcast(intent);
                    }
                    // Cleared after the send so the same push is not broadcast twice. It is
                    // cleared even when no global context was available, and it stays pending if
                    // anything above throws.
                    Welcome.pendingIntent = null;
                    AppLogger.i("checkBSPromoPushWithoutReceiver broadcast %s", "com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION");
                } catch (Exception exc) {
                    AppLogger.w(exc, "checkBSPromoPushWithoutReceiver broadcast failed");
                }
            }
        }
    }

    /**
     * These static entry points let the helper callbacks in this package reach the private login
     * and error-report methods.
     */
    static void launchFidoLogin(FidoLoginActivity fidoLoginActivity, String str, StartLoginDataReceive startLoginDataReceive) {
        fidoLoginActivity.startFidoLogin(str, startLoginDataReceive);
    }

    static void onLoginFailed(FidoLoginActivity fidoLoginActivity, String str, String str2, Exception exc) {
        fidoLoginActivity.reportDaonError(str, str2, exc);
    }

    public int getCurrentNightMode() {
        return nightMode;
    }

    /**
     * Brings the current screen in line with a new day or night mode. It first dismisses and
     * forgets every tracked dialog and popup window, then refreshes the screen in a way chosen by
     * activity type.
     */
    private void applyThemeChange() {
        CommonUtils.currentActivity = this;
        if (!CommonUtils.dialogs.isEmpty()) {
            for (int i = 0; i < CommonUtils.dialogs.size(); i++) {
                Dialog dialog = CommonUtils.dialogs.get(i);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            CommonUtils.dialogs.clear();
        }
        if (!CommonUtils.popupWindows.isEmpty()) {
            for (int i = 0; i < CommonUtils.popupWindows.size(); i++) {
                PopupWindow popupWindow = CommonUtils.popupWindows.get(i);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
            CommonUtils.popupWindows.clear();
        }
        // The first matching type wins. Any activity that is none of the three named types and not
        // a CommonActivity is simply recreated.
        if (this instanceof SettingActivity) {
            ((SettingActivity) this).changeMainTheme();
            AuxiliaryUtil.switchFragment(this, R.id.main_content, new SettingFragment());
        } else if (this instanceof PersonalCenterActivity) {
            // Besides recreating itself, the personal center closes the main activity's more
            // popup; the cast requires getMainActivity to return a MainActivity.
            recreate();
            ((MainActivity) AuxiliaryUtil.getMainActivity()).dismissMorePop();
        } else if (this instanceof MainActivity) {
            if (CommonUtils.getWindowHandleInterface() != null) {
                CommonUtils.getWindowHandleInterface().dismissLoginOrLogoutPop();
            }
            ((MainActivity) this).changeMainTheme(false);
        } else if (!(this instanceof CommonActivity)) {
            recreate();
        } else {
            // A CommonActivity keeps its instance: the theme is reapplied and initView rebuilds
            // its views.
            StockViewHelper.setTheme(this, true);
            ((CommonActivity) this).initView();
        }
    }

    /**
     * Uploads the failed login details through DaonErrorReporter. The DaonErrorCallback then shows
     * the user a dialog whether or not the upload succeeds.
     */
    private void reportDaonError(String str, String str2, Exception exc) {
        DaonErrorReporter.sendDaonError(AuxiliaryUtil.getGlobalContext(), new DaonErrorCallback(this, exc), str, str2, exc);
    }

    /**
     * The FIDO authentication result for this user goes to a ContinueLoginCallback, which carries
     * the chain on from here.
     */
    private void startFidoLogin(String str, StartLoginDataReceive startLoginDataReceive) {
        FidoOperation.doFidoAuthenticationForLogin(str, startLoginDataReceive, new ContinueLoginCallback(this, str));
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wrapping the base context applies the locale chosen in settings to the resources this
        // activity loads.
        super.attachBaseContext(LocaleContextWrapper.wrap(context, SettingHelper.getCurLocale()));
    }

    /**
     * Works like checkBSPromoPushWithoutReceiver, with three differences. It runs only when the
     * app is a BsApplication with a NotificationReceiver, it also passes isGetFromBackground, and
     * it sends the disable flag as a boolean.
     */
    public void checkBSPromoPush() {
        Activity currentActivity = AuxiliaryUtil.getCurActivity();
        if (currentActivity != null && (currentActivity.getApplication() instanceof BsApplication)) {
            NotificationReceiver receiver = ((BsApplication) currentActivity.getApplication()).getReceiver();
            AppLogger.i("checkBSPromoPush Welcome.bsIntent: %s|receiver: %s", Welcome.pendingIntent, receiver);
        } else {
            AppLogger.i("checkBSPromoPush Welcome.bsIntent: %s", Welcome.pendingIntent);
        }
        Intent pendingIntent;
        Bundle extras;
        if ((pendingIntent = Welcome.pendingIntent) != null && currentActivity != null && (currentActivity.getApplication() instanceof BsApplication) && ((BsApplication) currentActivity.getApplication()).getReceiver() != null) {
            Context globalContext = AuxiliaryUtil.getGlobalContext();
            if ((extras = pendingIntent.getExtras()) != null && !extras.isEmpty() && extras.containsKey("body") && extras.containsKey("title") && (!extras.containsKey("typeId") || "BS".equals(extras.get("typeId"))) && !extras.containsKey("srvUserId") && !extras.containsKey("client_acc_id")) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("OUT_FCM_NOTIFICATION_MESSAGE", String.valueOf(extras.get("body")));
                    intent.putExtra("OUT_FCM_NOTIFICATION_TITLE", String.valueOf(extras.get("title")));
                    intent.putExtra("OUT_FCM_CATEGORY", extras.containsKey("category") ? String.valueOf(extras.get("category")) : "");
                    intent.putExtra("OUT_FCM_LINK", extras.containsKey("link") ? String.valueOf(extras.get("link")) : "");
                    intent.putExtra("OUT_FCM_LINK_TYPE", extras.containsKey("link_type") ? String.valueOf(extras.get("link_type")) : "");
                    intent.putExtra("isGetFromBackground", extras.getBoolean("isGetFromBackground", false));
                    boolean z = false;
                    if (extras.containsKey("disable_known_button")) {
                        Object obj = extras.get("disable_known_button");
                        // The flag is true only for Y or y. A missing extra or any other value
                        // gives false; a null value becomes the string null, which also gives
                        // false.
                        if (!TextUtils.isEmpty(String.valueOf(obj)) && String.valueOf(obj).equalsIgnoreCase("Y")) {
                            z = true;
                        }
                    }
                    intent.putExtra("OUT_FCM_DISABLE_KNOWN_BUTTON", z);
                    intent.setAction("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION");
                    if (globalContext != null) {
                        globalContext.sendBroadcast(intent);
                    }
                    Welcome.pendingIntent = null;
                    AppLogger.i("checkBSPromoPush broadcast %s", "com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION");
                } catch (Exception exc) {
                    AppLogger.w(exc, "checkBSPromoPush broadcast failed");
                }
            }
        }
    }

    /**
     * Cancels and then dismisses the dialog and drops the reference. The field is kept when the
     * dialog exists but is not showing, and any exception while closing is ignored.
     */
    public void dismissProgressDialog() {
        Dialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            try {
                this.progressDialog.cancel();
                this.progressDialog.dismiss();
                this.progressDialog = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts the login chain for one bound service user. When no service user data is stored, or
     * the id is not in the stored list, each guard below closes the progress dialog and returns.
     */
    @SuppressLint("StaticFieldLeak")
    public void doLoginAuth(String serviceUserId) {
        if (SharedPreferencesHelper.countServiceUserData(this) == 0) {
            dismissProgressDialog();
            return;
        }
        AppLogger.i("service user id = %s", serviceUserId);
        if (SharedPreferencesHelper.getServiceUserData(this).length == 0) {
            dismissProgressDialog();
            return;
        }
        // The set ends up holding only this id, so srvUserIds is sent as a one-element array, for
        // example [u1] for serviceUserId u1.
        Set setServiceUserIdList = new HashSet<>();
        if (!SharedPreferencesHelper.getServiceUserIdList(this).contains(serviceUserId)) {
            dismissProgressDialog();
            return;
        }
        setServiceUserIdList.clear();
        setServiceUserIdList.add(serviceUserId);
        SharedPreferencesHelper.UserData bindedUsersByUserId = BindedSecuritiesHelper.getBindedUsersByUserId(this, serviceUserId);
        String str = null;
        if (bindedUsersByUserId != null) {
            str = bindedUsersByUserId.getUserDisplayName();
        }
        // startLogin runs only if the server list request reports true; otherwise the progress
        // dialog is dismissed.
        ServerConfig.requestBsMobileServerList(this, str, bool -> {
            if (bool.booleanValue()) {
                StartLoginDataSend startLoginDataSend = new StartLoginDataSend();
                startLoginDataSend.setJwt(null);
                startLoginDataSend.setSrvUserIds((String[]) setServiceUserIdList.toArray(new String[setServiceUserIdList.size()]));
                new StartLoginTask(this, startLoginDataSend, serviceUserId).execute(new Void[0]);
            } else {
                dismissProgressDialog();
            }
            return Unit.INSTANCE;
        }, null);
    }

    @Override
    public void finish() {
        super.finish();
        int[] iArr = this.activityAnim;
        if (iArr != null) {
            overridePendingTransition(iArr[2], iArr[3]);
        }
    }

    /**
     * Request codes 8800 and 8900 go to BSWebAPILanding unless the result code is 8901; in that
     * case message 5 is sent through CommonUtils instead. Other request codes are ignored here.
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if ((i == 8800 || i == 8900) && i2 != 8901) {
            BSWebAPILanding.handleOnActivityResult(this, intent);
        } else if (i == 8800 || i == 8900) {
            CommonUtils.sendMessage(5);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Following the system theme is handled only on API 29 and above, and only when the
        // setting asks for it.
        if (Build.VERSION.SDK_INT <= 28 || !SettingHelper.isThemeConfigurationFollowSystem()) {
            return;
        }
        // 16: night mode off, 32: night mode on
        int i = newConfig.uiMode & 48;
        // uiMode & 48 keeps only the night bits. For example, uiMode 0x21 gives 32; if the stored
        // value was 16, it becomes 32, the dark background is set and the screen refreshes. A
        // result of 0 is stored but applies nothing.
        if (nightMode != i) {
            nightMode = i;
            if (i == 16) {
                SettingHelper.changeBgColor(0);
                applyThemeChange();
            } else if (i == 32) {
                SettingHelper.changeBgColor(1);
                applyThemeChange();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CommonUtils.currentActivity = this;
        StockViewHelper.setTheme(this, false);
        this.activityAnim = SettingHelper.getActivityAnim();
        this.nightMode = getResources().getConfiguration().uiMode & 48;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume so the shared currentActivity points at this screen when it
        // returns to the front.
        CommonUtils.currentActivity = this;
    }

    /**
     * Any showing dialog is dismissed first so that only one loading dialog is tracked. The new
     * dialog shows the given message and cannot be cancelled by the user.
     */
    public void showProgressDialog(String str) {
        Dialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        LoadingDialog buildWithoutTitle = LoadingDialog.build(this, builder -> {
            builder.setMessage(str).setCancellable(false);
            return Unit.INSTANCE;
        });
        this.progressDialog = buildWithoutTitle;
        buildWithoutTitle.show();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        int[] iArr = this.activityAnim;
        if (iArr != null) {
            overridePendingTransition(iArr[0], iArr[1]);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int i) {
        super.startActivityForResult(intent, i);
        int[] iArr = this.activityAnim;
        if (iArr != null) {
            overridePendingTransition(iArr[0], iArr[1]);
        }
    }
}
