/*
 * Handles login replies from a quote stream and turns duplicate-login and reconnect events into
 * main-thread work. process reads the header and the second record. "0" marks the connection
 * logged in and wakes every waiter on it, "1" wakes one waiter, and "2" wakes one and posts code 3
 * or 4 to mainHandler, depending on the login level. mainHandler routes those codes to
 * processDuplicateLogin, which shows the dialog or sends code 6, then stops the heartbeat and
 * closes the TCP connection. The dialog and the intercept and logout flags are static and shared
 * by all instances.
 */
package login3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.chart.QuoteNetwork;
import app.protocol.RecordProcessor;
import app.streaming.tcp.StreamConnection;

import app.futures2.StringResources;

import com.talrotia.library.android.util.CommonUtils;

import logging.Logger2;

import java.util.Vector;

import kotlin.Unit;

import ui.dialog.BaseMessageDialog;

public class DuplicateLoginController extends RecordProcessor {
    /**
     * Runs on the main looper, so dialog work happens on the UI thread. Code 3 is a duplicate
     * after full login, 4 before it, 5 starts enterprise checking and 1 reconnects the index
     * carried in obj. 11, 12 and any other code go on to CommonUtils.sendMessage.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 3) {
                onDuplicateLogin(true);
            } else if (what == 4) {
                onDuplicateLogin(false);
            } else if (what == 5) {
                onStartEnterpriseChecking();
            } else if (what == 1) {
                // obj must be an Integer; it is unboxed here, so a null obj throws
                // NullPointerException.
                onReconnectTcp((Integer) msg.obj);
            } else if (what == 11) {
                Logger2.w("handle ERROR_NET");
                CommonUtils.sendMessage(11);
            } else if (what == 12) {
                Logger2.w("handle ERROR_NET");
                CommonUtils.sendMessage(12);
            } else {
                Logger2.i("handle else case (%s)", what);
                CommonUtils.sendMessage(msg.what);
            }
        }
    };
    public static boolean logoutForDuplicate;
    public static boolean intercept = true;
    /**
     * Null when no dialog exists or after dismissDuplicateLoginDialog has run.
     */
    public static BaseMessageDialog duplicateLoginDialog;
    /**
     * Passed to checkValidIP so records from a connection that no longer matches this index are
     * dropped.
     */
    public final int ipIndex;
    /**
     * May be null, in which case process locks on this instance and skips both the index check and
     * the wakeups.
     */
    public StreamConnection tcpController;

    public DuplicateLoginController(int ipIndex) {
        this.ipIndex = ipIndex;
    }

    public static void onDuplicateLogin(boolean isAuthenticate) {
        processDuplicateLogin(isAuthenticate);
    }

    public static void onReconnectTcp(int depth) {
        reconnectTcp(depth);
    }

    /**
     * Skips dismiss when the host activity is finishing or destroyed, but clears the reference
     * either way, so the next display builds a new dialog.
     */
    public static void dismissDuplicateLoginDialog() {
        if (duplicateLoginDialog != null && duplicateLoginDialog.isShowing()) {
            Context context = ((ContextWrapper) duplicateLoginDialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing() && !activity.isDestroyed())
                    duplicateLoginDialog.dismiss();
            } else
                duplicateLoginDialog.dismiss();
        }
        duplicateLoginDialog = null;
    }

    public static void onStartEnterpriseChecking() {
        startEnterpriseChecking();
    }

    /**
     * With L2 true, a new dialog is built only when none is showing, and its confirm button sends
     * code 3 through CommonUtils.sendMessage. With L2 false, code 6 is sent instead.
     */
    public static void displayDuplicateLoginDialog(boolean L2) {
        if (L2) {
            if (duplicateLoginDialog == null || !duplicateLoginDialog.isShowing()) {
                //create dialog
                duplicateLoginDialog = BaseMessageDialog.createSingleButtonMessageDialog(CommonUtils.currentActivity, builder -> {
                    builder.setTitle(StringResources.com_talrotia_message)
                            .setMessage(StringResources.com_talrotia_duplicate_login_message)
                            .setWidthPercent(.7f)
                            .setButton(StringResources.com_talrotia_confirm, view -> CommonUtils.sendMessage(3));
                    return Unit.INSTANCE;
                });
                // A show failure is only logged, and the dialog stays assigned but not showing, so
                // the next true call builds another.
                try {
                    Context context = ((ContextWrapper) duplicateLoginDialog.getContext()).getBaseContext();
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (!activity.isFinishing() && !activity.isDestroyed())
                            duplicateLoginDialog.show();
                    } else
                        duplicateLoginDialog.show();
                } catch (Exception e) {
                    Logger2.w(e, "displayDuplicateLoginDialog display failed");
                }
            }
        } else {
            CommonUtils.sendMessage(6);
        }
    }

    public static void processDuplicateLogin(boolean isAuthenticate) {
        // isAuthenticate picks the login flag that must be on, and nothing happens while ip 0 or 1
        // is reconnecting. For example, false with level-one login on sends code 6, then stops the
        // heartbeat and closes the connection.
        if ((isAuthenticate ? CommonUtils.loginOn : CommonUtils.isLevelOneLoginOn()) && !CommonUtils.isReconnectingIp0 && !CommonUtils.isReconnectingIp1) {
            Logger2.w("handle DUPLICATE_LOGIN %s", isAuthenticate ? "@AL" : "@BL");
            displayDuplicateLoginDialog(isAuthenticate);
            QuoteNetwork.stopHeartBeatTimer();
            QuoteNetwork.closeTCPConnectionForReconnect();
        }
    }


    /**
     * Runs only when logged in and no duplicate dialog is showing. Indexes 1 and 2 have their own
     * flags, and any other index uses the ip0 flag. A repeat request while the flag is set returns
     * early. For ipIndex 1 with the flag clear, it clears that index's code map, sets the flag and
     * sends what 1 with obj 1. The flag is not reset here.
     */
    public static void reconnectTcp(int ipIndex) {
        if (CommonUtils.loginOn
                && (duplicateLoginDialog == null || !duplicateLoginDialog.isShowing())) {
            if (ipIndex == 2) {
                if (CommonUtils.isReconnectingIp2) return;
                QuoteNetwork.clearTcpCodeFieldMap(ipIndex);
                CommonUtils.isReconnectingIp2 = true;
            } else if (ipIndex == 1) {
                if (CommonUtils.isReconnectingIp1) return;
                QuoteNetwork.clearTcpCodeFieldMap(ipIndex);
                CommonUtils.isReconnectingIp1 = true;
            } else {
                if (CommonUtils.isReconnectingIp0) return;
                QuoteNetwork.clearTcpCodeFieldMap(ipIndex);
                CommonUtils.isReconnectingIp0 = true;
            }
            Message msgObj = new Message();
            msgObj.what = 1;
            msgObj.obj = ipIndex;

            Logger2.i("handle RECONNECT_TCP");
            CommonUtils.sendMessage(msgObj);
        }
    }

    public static void startEnterpriseChecking() {
        Logger2.i("handle START_ENTERPRISE_CHECKING");
        CommonUtils.sendMessage(5);
    }

    public static boolean isIntercept() {
        return intercept;
    }

    public static boolean isLogoutForDuplicate() {
        return logoutForDuplicate;
    }

    public static boolean isShowingDuplicateLoginDialog() {
        return duplicateLoginDialog != null && duplicateLoginDialog.isShowing();
    }

    /**
     * Posts onto mainHandler, so the message is handled on the main thread.
     */
    public static void sendMessage(Message message) {
        mainHandler.sendMessage(message);
    }

    public static void setIntercept(boolean intercept) {
        DuplicateLoginController.intercept = intercept;
    }


    public static void setLogoutForDuplicate(boolean logoutForDuplicate) {
        DuplicateLoginController.logoutForDuplicate = logoutForDuplicate;
    }

    @Override
    public void process(Vector<String> records) {
        StreamConnection controller = tcpController;
        // Locks on the controller when there is one, so the index check cannot interleave with the
        // login wakeups below.
        synchronized (controller != null ? controller : this) {
            if (controller != null) {
                if (!controller.checkValidIP(ipIndex)) {
                    return;
                }
            }
        }
        // The header is read before the code, and the code is looked at only when at least two
        // records arrive.
        readHeader(records);
        if (records.size() > 1) {
            String code2 = records.get(1);
            if (code2.equals("0")) {//LOGIN_SUCCESS
                Logger2.i("LOGIN_SUCCESS");
                synchronized (controller != null ? controller : this) {
                    if (controller != null) {
                        // Login is set before notifyAll, so every thread woken sees the logged-in
                        // state. The fail and duplicate branches use notify, which wakes a single
                        // waiter.
                        controller.setLogin(true);
                        controller.notifyAll();
                    }
                }
            } else if (code2.equals("1")) {//LOGIN_FAIL
                Logger2.w("LOGIN_FAIL");
                synchronized (controller != null ? controller : this) {
                    if (controller != null) {
                        controller.notify();
                    }
                }
            } else if (code2.equals("2")) {//LOGIN_DUPLICATE
                synchronized (controller != null ? controller : this) {
                    if (controller != null) {
                        controller.notify();
                    }
                    // Full login takes precedence over level-one login; with neither on, nothing
                    // is posted.
                    if (CommonUtils.loginOn) {
                        Logger2.w("LOGIN_DUPLICATE AFTER LOGIN");
                        mainHandler.sendEmptyMessage(3);
                    } else {
                        if (CommonUtils.isLevelOneLoginOn()) {
                            Logger2.w("LOGIN_DUPLICATE BEFORE LOGIN");
                            mainHandler.sendEmptyMessage(4);
                        }
                    }
                }
            }
        }
    }

    /**
     * Set this before records arrive, or process cannot validate the index or wake waiting
     * threads.
     */
    public void setTCPConnectController(StreamConnection controller) {
        tcpController = controller;
    }
}
