/*
 * Base activity for screens that can run the FIDO second-factor login and that share the app's
 * theme, transition animations and locale. doLoginAuth checks that the service user is registered,
 * loads the server list and then starts StartLoginTask. The rest of the login runs through the
 * task and callback classes, which call back into dismissProgressDialog, startFidoLogin and
 * reportLoginError. The activity also shares static state with the rest of the app. It sets
 * CommonUtils.currentActivity on create, resume and theme change, and it consumes
 * Welcome.pendingIntent when it forwards a promotional push as a broadcast.
 */
package com.talrotia.library.marketquote.basefragments;

import com.talrotia.library.mq.basefragments.BaseActivity;
import com.talrotia.library.mq.basefragments.CommonActivity;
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

import app.qualevik.BindedSecuritiesHelper;
import app.qualevik.DaonErrorReporter;

import com.dorravio.android.talrotia.BsApplication;
import com.dorravio.android.talrotia.MainActivity;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.Welcome;
import com.dorravio.android.talrotia.setting.level_one.PersonalCenterActivity;
import com.dorravio.android.talrotia.setting.level_two.SettingActivity;
import com.dorravio.android.talrotia.setting.level_two.SettingFragment;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.bs.BSWebAPILanding;
import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.authservice.StartLoginDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.StartLoginDataSend;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import ui.dialog.LoadingDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import app.core.LocaleContextWrapper;

import logging.Logger2;

import app.serverconfig.ServerConfig;

public class FidoLoginActivity extends BaseActivity {

    /**
     * At most one loading dialog is kept; showProgressDialog replaces it and dismissProgressDialog
     * clears it.
     */
    public LoadingDialog progressDialog;
    /**
     * Four transition animation ids: indexes 0 and 1 for starting an activity, 2 and 3 for
     * finishing.
     */
    public int[] activityAnim;
    /**
     * Night-mode bits of the last applied configuration, so the theme changes only when night mode
     * really changes.
     */
    public int nightMode;

    /**
     * Unlike checkBSPromoPush, this forwards the pending push without needing the application's
     * receiver. It sends the disable-known-button extra as the raw string instead of a boolean,
     * and it does not pass isGetFromBackground.
     */
    public static void checkBSPromoPushWithoutReceiver() {
        Logger2.i("checkBSPromoPushWithoutReceiver Welcome.bsIntent: %s", Welcome.pendingIntent);
        Context context = null;
        if (Welcome.pendingIntent != null) {
            context = AuxiliaryUtil.getGlobalContext();

            Bundle extras = Welcome.pendingIntent.getExtras();
            if (extras != null && !extras.isEmpty()) {
                // Only pushes are forwarded that have a body and title, a typeId that is absent or
                // BS, and neither srvUserId nor client_acc_id. Any other push stays pending.
                if (extras.containsKey("body")
                        && extras.containsKey("title")
                        && (!extras.containsKey("typeId") || "BS".equals(extras.get("typeId")))
                        && (!extras.containsKey("srvUserId") && !extras.containsKey("client_acc_id"))) {
                    try {
                        // broadcast intent
                        Intent intent = new Intent();
                        intent.putExtra("OUT_FCM_NOTIFICATION_MESSAGE", String.valueOf(extras.get("body")));
                        intent.putExtra("OUT_FCM_NOTIFICATION_TITLE", String.valueOf(extras.get("title")));
                        // Optional extras default to an empty string when the key is absent.
                        intent.putExtra("OUT_FCM_CATEGORY", extras.containsKey("category") ? String.valueOf(extras.get("category")) : "");
                        intent.putExtra("OUT_FCM_LINK", extras.containsKey("link") ? String.valueOf(extras.get("link")) : "");
                        intent.putExtra("OUT_FCM_LINK_TYPE", extras.containsKey("link_type") ? String.valueOf(extras.get("link_type")) : "");
                        intent.putExtra("OUT_FCM_DISABLE_KNOWN_BUTTON", extras.containsKey("disable_known_button") ? String.valueOf(extras.get("disable_known_button")) : "");
                        intent.setAction("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION");
                        if (context != null) context.sendBroadcast(intent);
                        // Cleared after the broadcast so the same push is forwarded only once. If
                        // anything before this line throws, the push stays pending.
                        Welcome.pendingIntent = null;

                        Logger2.i("checkBSPromoPushWithoutReceiver broadcast %s", "com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION");
                    } catch (Exception e) {
                        Logger2.w(e, "checkBSPromoPushWithoutReceiver broadcast failed");
                    }
                }
            }
        }
    }

    /**
     * Called by StartLoginTask once the server has returned exactly the requested service user id.
     */
    public static void startFidoLogin(FidoLoginActivity activity, String serverUserId, StartLoginDataReceive startLoginReceiptData) {
        activity.doFidoAuthentication(serverUserId, startLoginReceiptData);
    }

    /**
     * Shared failure path for every login step. e may be null when a step failed without an
     * exception.
     */
    public static void reportLoginError(FidoLoginActivity activity, String uid, String action, Exception e) {
        activity.reportDaonError(uid, action, e);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale chosen in settings, so resources resolve in that
        // language.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingHelper.getCurLocale()));
    }

    /**
     * Forwards the pending push only when the current activity's application is a BsApplication
     * with a registered receiver. It also passes isGetFromBackground and sends the disable flag as
     * a boolean.
     */
    public void checkBSPromoPush() {
        Activity activity = AuxiliaryUtil.getCurActivity();
        if (activity != null && activity.getApplication() instanceof BsApplication) {
            Logger2.i("checkBSPromoPush Welcome.bsIntent: %s|receiver: %s", Welcome.pendingIntent,
                    ((BsApplication) activity.getApplication()).getReceiver());
        } else {
            Logger2.i("checkBSPromoPush Welcome.bsIntent: %s", Welcome.pendingIntent);
        }

        Context context = null;
        if (Welcome.pendingIntent != null
                && activity != null && activity.getApplication() instanceof BsApplication && ((BsApplication) activity.getApplication()).getReceiver() != null) {
            context = AuxiliaryUtil.getGlobalContext();

            Bundle extras = Welcome.pendingIntent.getExtras();
            if (extras != null && !extras.isEmpty()) {
                if (extras.containsKey("body")
                        && extras.containsKey("title")
                        && (!extras.containsKey("typeId") || "BS".equals(extras.get("typeId")))
                        && (!extras.containsKey("srvUserId") && !extras.containsKey("client_acc_id"))) {
                    try {
                        // broadcast intent
                        Intent intent = new Intent();
                        intent.putExtra("OUT_FCM_NOTIFICATION_MESSAGE", String.valueOf(extras.get("body")));
                        intent.putExtra("OUT_FCM_NOTIFICATION_TITLE", String.valueOf(extras.get("title")));
                        intent.putExtra("OUT_FCM_CATEGORY", extras.containsKey("category") ? String.valueOf(extras.get("category")) : "");
                        intent.putExtra("OUT_FCM_LINK", extras.containsKey("link") ? String.valueOf(extras.get("link")) : "");
                        intent.putExtra("OUT_FCM_LINK_TYPE", extras.containsKey("link_type") ? String.valueOf(extras.get("link_type")) : "");
                        intent.putExtra("isGetFromBackground", extras.getBoolean("isGetFromBackground", false));
                        boolean disableKnownButton = false;
                        if (extras.containsKey("disable_known_button")) {
                            String tmp = String.valueOf(extras.get("disable_known_button"));
                            // Only the value Y, in any case, disables the button. Any other value
                            // or a missing key gives false.
                            if (!TextUtils.isEmpty(tmp) && tmp.equalsIgnoreCase("Y")) {
                                disableKnownButton = true;
                            }
                        }
                        intent.putExtra("OUT_FCM_DISABLE_KNOWN_BUTTON", disableKnownButton);
                        intent.setAction("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION");
                        if (context != null) context.sendBroadcast(intent);
                        Welcome.pendingIntent = null;

                        Logger2.i("checkBSPromoPush broadcast %s", "com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION");
                    } catch (Exception e) {
                        Logger2.w(e, "checkBSPromoPush broadcast failed");
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no dialog is showing. The field is cleared only after both calls return,
     * and any exception they throw is swallowed.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void doLoginAuth(String serviceUserId) {
        // Two checks for registered users, first the count and then the stored array. If either is
        // empty, the login ends quietly after the dialog is hidden.
        if (SharedPreferencesHelper.countServiceUserData(this) == 0) {
            // no registered service user
            dismissProgressDialog();
            return;
        }

        Logger2.i("service user id = %s", serviceUserId);

        SharedPreferencesHelper.UserData[] userDatas = SharedPreferencesHelper.getServiceUserData(this);
        if (userDatas.length == 0) {
            // no registered service user
            dismissProgressDialog();
            return;
        }

        final Set<String> srvUserIds = new HashSet<>();
        List<String> userIdList = SharedPreferencesHelper.getServiceUserIdList(this);
        // The requested id must be one of the stored service user ids, or the login ends here.
        if (!userIdList.contains(serviceUserId)) {
            dismissProgressDialog();
            return;
        }

        // The set was just created, so after this it holds only serviceUserId.
        srvUserIds.clear();
        srvUserIds.add(serviceUserId);

        // The bound user's display name is sent as the company id when the server list is loaded.
        // It is null when no bound user matches.
        SharedPreferencesHelper.UserData userData = BindedSecuritiesHelper.getBindedUsersByUserId(this,serviceUserId);
        String bsCompanyId = null;
        if (userData != null) {
            bsCompanyId = userData.getUserDisplayName();
        }
        // The login starts only after the server list request reports success. On failure the
        // dialog is just dismissed.
        ServerConfig.requestBsMobileServerList(this, bsCompanyId, isSuccess -> {
            if (isSuccess) {
                StartLoginDataSend sendData = new StartLoginDataSend();
                // No JWT is sent; the request names only the single service user id.
                sendData.setJwt(null);
                String[] serviceUserIdArr = srvUserIds.toArray(new String[srvUserIds.size()]);
                sendData.setSrvUserIds(serviceUserIdArr);
                StartLoginTask startTask = new StartLoginTask(this, sendData, serviceUserId);
                startTask.execute();
            } else {
                dismissProgressDialog();
            }
            return Unit.INSTANCE;
        }, null);
    }

    @Override
    public void finish() {
        super.finish();
        if (activityAnim != null) {
            // Finishing uses the exit pair at indexes 2 and 3.
            overridePendingTransition(activityAnim[2], activityAnim[3]);
        }
    }

    public int getCurrentNightMode() {
        return nightMode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 8800 and 8900 are handled alike. Result code 8901 sends message 5 through
        // CommonUtils, and any other result goes to BSWebAPILanding.
        switch (requestCode) {
            case 8800:
            case 8900:
                if (resultCode == 8901) {
                    CommonUtils.sendMessage(5);
                } else {
                    BSWebAPILanding.handleOnActivityResult(this, data);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Follows the system dark mode only on API levels above P, and only when the theme setting
        // follows the system.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && SettingHelper.isThemeConfigurationFollowSystem()) {
            // Masking keeps only the night bits, for example UI_MODE_NIGHT_YES, so other uiMode
            // changes leave nightMode as it is.
            int currentUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (nightMode != currentUiMode) {
                nightMode = currentUiMode;
                // UI_MODE_NIGHT_UNDEFINED still updates nightMode but changes no colors and
                // applies no theme.
                switch (currentUiMode) {
                    case Configuration.UI_MODE_NIGHT_NO:
                        SettingHelper.changeBgColor(SettingHelper.WHITE);
                        applyThemeChange();
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:
                        SettingHelper.changeBgColor(SettingHelper.DARK);
                        applyThemeChange();
                        break;
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again in onResume so CommonUtils.currentActivity follows the foreground activity.
        CommonUtils.currentActivity = this;
        StockViewHelper.setTheme(this, false);
        activityAnim = SettingHelper.getActivityAnim();

        // Stores the starting night mode so that onConfigurationChanged compares against it.
        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.currentActivity = this;
    }

    public void showProgressDialog(String text) {
        // Any dialog already showing is dismissed first so only one remains. The new dialog cannot
        // be cancelled by the user.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = LoadingDialog.build(this, dialog -> {
            dialog.setMessage(text)
                    .setCancellable(false);
            return Unit.INSTANCE;
        });
        progressDialog.show();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (activityAnim != null) {
            overridePendingTransition(activityAnim[0], activityAnim[1]);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (activityAnim != null) {
            overridePendingTransition(activityAnim[0], activityAnim[1]);
        }
    }

    /**
     * Starts the first FIDO authentication. FidoLoginCallback carries this activity and the user
     * id through the rest of the chain.
     */
    public final void doFidoAuthentication(String serverUserId, StartLoginDataReceive startLoginReceiptData) {
        FidoOperation.doFidoAuthenticationForLogin(serverUserId, startLoginReceiptData, new FidoLoginCallback(this, serverUserId));
    }

    /**
     * Dismisses every showing dialog and popup tracked in CommonUtils and empties both lists. It
     * then rebuilds the screen in the way each known subclass supports, and recreates the activity
     * for any other type.
     */
    public final void applyThemeChange() {
        CommonUtils.currentActivity = this;
        if (!CommonUtils.dialogs.isEmpty()) {
            for (int i = 0; i < CommonUtils.dialogs.size(); i++) {
                Dialog dialog = CommonUtils.dialogs.get(i);
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            CommonUtils.dialogs.clear();
        }
        if (!CommonUtils.popupWindows.isEmpty()) {
            for (int i = 0; i < CommonUtils.popupWindows.size(); i++) {
                PopupWindow popupWindow = CommonUtils.popupWindows.get(i);
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
            CommonUtils.popupWindows.clear();
        }
        // The subclass checks are ordered, so an activity that matches an earlier check never
        // reaches a later one.
        if (this instanceof SettingActivity) {
            ((SettingActivity) this).changeMainTheme(false);
            AuxiliaryUtil.switchFragment(this, R.id.main_content, new SettingFragment());
        } else if (this instanceof PersonalCenterActivity) {
            recreate();
            MainActivity mainActivity = (MainActivity) AuxiliaryUtil.getMainActivity();
            mainActivity.dismissMorePop();
        } else if (this instanceof MainActivity) {
            if (CommonUtils.getWindowHandleInterface() != null) {
                CommonUtils.getWindowHandleInterface().dismissLoginOrLogoutPop();
            }
            // Calls the subclass override; the base version does nothing.
            changeMainTheme(false);
        } else if (this instanceof CommonActivity) {
            StockViewHelper.setTheme(this, true);
            ((CommonActivity) this).initView();
        } else {
            recreate();
        }
    }

    /**
     * Hook for subclasses; empty here.
     */
    public void changeMainTheme(boolean isBack) {
    }

    /**
     * Reports through DaonErrorReporter using the application context. DaonErrorCallback then
     * shows the result dialog on this activity.
     */
    public final void reportDaonError(String uid, String action, Exception e) {
        DaonErrorCallback callback = new DaonErrorCallback(this, e);
        DaonErrorReporter.sendDaonError(AuxiliaryUtil.getGlobalContext(), callback, uid, action, e);
    }

}
