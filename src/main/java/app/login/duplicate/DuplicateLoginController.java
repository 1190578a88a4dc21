/*
 * Handles login replies read from a TCP stream and moves duplicate-login, reconnect and
 * enterprise-check events onto the main thread. process reads the second field of each reply: "0"
 * marks the connection manager as logged in and wakes all waiters, "1" wakes one waiter, and "2"
 * also posts code 3 or 4 to a static main-looper Handler, depending on which login flag is on. The
 * Handler routes those codes to static helpers that show a single-button dialog, stop the
 * heartbeat and close the connection, or mark a reconnect as pending and pass it on through
 * CommonUtils. The dialog and the intercept and logout flags are static, so every instance shares
 * them.
 */
package app.login.duplicate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.TcpRequestHelper;

import app.futures2.StringResources;

import java.util.Vector;

import kotlin.Unit;

import ui.dialog.BaseMessageDialog;

import app.streaming.login.TcpLoginBase;

import app.streaming.tcp.ConnectionManager;

import logging.Logger;

public class DuplicateLoginController extends TcpLoginBase {
    /**
     * Passed to checkValidIP; when the controller rejects this index, process drops the reply
     * before reading its header.
     */
    private final int ipIndex;

    public DuplicateLoginController(int ipIndex) {
        this.ipIndex = ipIndex;
    }

    /**
     * Bound to the main looper, so dialog and flag work runs on the UI thread whatever thread
     * process runs on. Codes 3 and 4 take the duplicate-login path with after-login true or false,
     * 5 starts the enterprise check, and 1 asks for a reconnect using the Integer action type in
     * obj. Every other code, 11 and 12 included, is passed on unchanged through
     * CommonUtils.sendMessage.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 3) {
                dispatchDuplicateLogin(true);
            } else if (message.what == 4) {
                dispatchDuplicateLogin(false);
            } else if (message.what == 5) {
                dispatchEnterpriseCheck();
            } else if (message.what == 1) {
                // obj must hold an Integer; a null obj fails when it is unboxed to int for
                // dispatchReconnect.
                dispatchReconnect((Integer) message.obj);
            } else if (message.what == 11) {
                Logger.w("handle ERROR_NET");
                CommonUtils.sendMessage(11);
            } else if (message.what == 12) {
                Logger.w("handle ERROR_NET");
                CommonUtils.sendMessage(12);
            } else {
                Logger.i("handle else case (%s)", message.what);
                CommonUtils.sendMessage(message.what);
            }
        }
    };

    static void dispatchDuplicateLogin(boolean isAfterLogin) {
        handleDuplicateLogin(isAfterLogin);
    }

    static void dispatchReconnect(int actionType) {
        requestReconnect(actionType);
    }

    static void dispatchEnterpriseCheck() {
        startEnterpriseCheck();
    }

    private ConnectionManager tcpController;

    private static BaseMessageDialog duplicateLoginDialog = null;

    /**
     * Before login no dialog is shown and code 6 is passed on instead. After login a new dialog is
     * built only when none is showing, so repeated duplicate notices do not stack dialogs. Its
     * confirm button sends code 3 through CommonUtils.
     */
    private static void displayDuplicateLoginDialog(boolean isAfterLogin) {
        if (!isAfterLogin) {
            CommonUtils.sendMessage(6);
            return;
        }

        if (duplicateLoginDialog == null || !duplicateLoginDialog.isShowing()) {
            duplicateLoginDialog = BaseMessageDialog.createSingleButtonMessageDialog(CommonUtils.currentActivity, builder -> {
                builder
                        .setTitle(StringResources.com_talrotia_message)
                        .setMessage(StringResources.com_talrotia_duplicate_login_message)
                        .setWidthPercent(0.7f)
                        .setButton(StringResources.com_talrotia_confirm, view -> CommonUtils.sendMessage(3));
                return Unit.INSTANCE;
            });
            try {
                // The dialog context is unwrapped to reach its owning Activity, and show() is
                // skipped while that Activity is finishing or destroyed. Any exception, including
                // a failed cast when the context is not a ContextWrapper, is logged rather than
                // thrown.
                Context context = ((ContextWrapper) duplicateLoginDialog.getContext()).getBaseContext();
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        duplicateLoginDialog.show();
                    }
                } else {
                    duplicateLoginDialog.show();
                }
            } catch (Exception e) {
                Logger.w(e, "displayDuplicateLoginDialog display failed");
            }
        }
    }

    /**
     * The dialog is dismissed only while its Activity is alive, but the reference is always
     * cleared, so the next duplicate notice builds a fresh dialog.
     */
    public static void dismissDuplicateLoginDialog() {
        if (duplicateLoginDialog != null && duplicateLoginDialog.isShowing()) {
            Context context = ((ContextWrapper) duplicateLoginDialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    duplicateLoginDialog.dismiss();
                }
            } else {
                duplicateLoginDialog.dismiss();
            }
        }
        duplicateLoginDialog = null;
    }

    private static boolean logoutForDuplicate = false;

    public static boolean isIntercept() {
        return intercept;
    }

    public static void setIntercept(boolean intercept) {
        DuplicateLoginController.intercept = intercept;
    }

    private static boolean intercept = true;

    public static boolean isShowingDuplicateLoginDialog() {
        return duplicateLoginDialog != null && duplicateLoginDialog.isShowing();
    }

    /**
     * Acts only while the matching login flag is on and no reconnect of either kind is running, so
     * a duplicate notice that arrives mid-reconnect leaves the connection alone. For example, with
     * isForeground false and isLevelOneLoginOn true, code 6 is passed on, the heartbeat stops and
     * the connection is closed.
     */
    private static void handleDuplicateLogin(boolean isForeground) {
        if (((isForeground) ? CommonUtils.loginOn : CommonUtils.isLevelOneLoginOn())
                && !CommonUtils.reconnecting && !CommonUtils.reconnectingTypeOne) {
            Logger.w("handle DUPLICATE_LOGIN %s", (isForeground) ? "@AL" : "@BL");
            displayDuplicateLoginDialog(isForeground);
            TcpRequestHelper.stopHeartBeatTimer();
            TcpRequestHelper.closeTCPConnectionForReconnect();
        }
    }

    /**
     * Ignored unless loginOn is set and no duplicate dialog is showing. Action type 1 uses
     * reconnectingTypeOne and any other value uses reconnecting; if that flag is already set the
     * call returns, so only one reconnect of each kind is pending. This method sets these flags
     * but never clears them.
     */
    private static void requestReconnect(int actionType) {
        if (CommonUtils.loginOn) {
            if (duplicateLoginDialog != null && duplicateLoginDialog.isShowing()) {
                return;
            }
            if (actionType == 1) {
                if (CommonUtils.reconnectingTypeOne) {
                    return;
                } else {
                    TcpRequestHelper.clearTcpCodeFieldMap(actionType);
                    CommonUtils.reconnectingTypeOne = true;
                }
            } else {
                if (CommonUtils.reconnecting) {
                    return;
                } else {
                    TcpRequestHelper.clearTcpCodeFieldMap(actionType);
                    CommonUtils.reconnecting = true;
                }
            }

            // Carries what=1 and the boxed action type in obj, the same shape mainHandler expects
            // for code 1.
            Message reconnectMessage = new Message();
            reconnectMessage.what = 1;
            reconnectMessage.obj = actionType;
            Logger.i("handle RECONNECT_TCP");
            CommonUtils.sendMessage(reconnectMessage);
        }
    }

    private static void startEnterpriseCheck() {
        Logger.i("handle START_ENTERPRISE_CHECKING");
        CommonUtils.sendMessage(5);
    }

    @Override
    public void process(Vector<String> data) {
        // Read into a local so the same object is locked and notified even if
        // setTCPConnectController runs at the same time. notify and notifyAll need the monitor of
        // the object they are called on, which is why the block locks the controller when one
        // exists.
        ConnectionManager controller = tcpController;
        synchronized (controller != null ? controller : this) {
            if (controller != null) {
                if (!controller.checkValidIP(ipIndex))
                    return;

            }
        }
        readHeader(data);

        // data.get(1) is the result code; shorter replies are ignored once the header has been
        // read.
        if (data.size() > 1) {
            String lCode = data.get(1);
            if (lCode.equals("0")) {
                // LOGIN_SUCCESS
                Logger.i("LOGIN_SUCCESS");
                synchronized (controller != null ? controller : this) {
                    if (controller != null) {
                        // setLogin(true) runs before notifyAll, so threads waiting on the
                        // controller see the logged-in state when they wake.
                        controller.setLogin(true);
                        controller.notifyAll();
                    }
                }
            } else if (lCode.equals("1")) {
                // LOGIN_FAIL
                Logger.w("LOGIN_FAIL");
                synchronized (controller != null ? controller : this) {
                    if (controller != null) {
                        // A failed login wakes only one waiter and leaves the login state
                        // unchanged.
                        controller.notify();
                    }
                }
            } else if (lCode.equals("2")) {
                // LOGIN_DUPLICATE
                synchronized (controller != null ? controller : this) {
                    if (controller != null) {
                        controller.notify();
                    }
                    // An after-login duplicate posts 3 and a before-login one posts 4; if neither
                    // flag is on, nothing is posted.
                    if (CommonUtils.loginOn) {
                        Logger.w("LOGIN_DUPLICATE AFTER LOGIN");
                        mainHandler.sendEmptyMessage(3);
                    } else if (CommonUtils.isLevelOneLoginOn()) {
                        Logger.w("LOGIN_DUPLICATE BEFORE LOGIN");
                        mainHandler.sendEmptyMessage(4);
                    }
                }
            }
        }
    }

    /**
     * Must be set before replies arrive; while it is null, process skips the IP check and wakes no
     * one.
     */
    public void setTCPConnectController(ConnectionManager tcpController) {
        this.tcpController = tcpController;
    }

    /**
     * Lets other code post any of the codes above onto the main-thread handler.
     */
    public static void sendMessage(Message message) {
        mainHandler.sendMessage(message);
    }

    public static boolean isLogoutForDuplicate() {
        return logoutForDuplicate;
    }

    public static void setLogoutForDuplicate(boolean logoutForDuplicate) {
        DuplicateLoginController.logoutForDuplicate = logoutForDuplicate;
    }
}
