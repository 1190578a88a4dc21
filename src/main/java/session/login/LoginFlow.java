/*
 * Runs the login sequence that follows identity verification and holds all of its state in static
 * fields shared across threads. verifyUser either requests a fresh /VerifyUser response or reuses
 * a cached one. handleLoginResponse parses that response into a token, a user key and product
 * modules, then initStreamingConnections fetches streaming IPs and opens the HK TCP connection,
 * plus the US one when the US quote type is Ss. continueLogin stores the timestamp and user info,
 * may prompt biometric registration, and ends in proceedLogin, which reports success and starts
 * the periodic session-renewal timer. Any failure goes through showUmsFailDialog, whose confirm
 * action either resumes login with rolled-back quote rights or resets to a free user, and
 * goToLogout tears the connections and rights down again.
 */
package session.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorravio.android.request.ResponseCallback;
import app.network.ResultCallback;
import com.dorravio.android.request.login.ip_request.StreamingIPAPIImpl;
import com.talrotia.library.android.interfaces.LoginLogoutInterface;
import app.chart.SuccessCallback;
import com.talrotia.library.android.util.Bmp108Loader;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.TalroTiaUserUtil;
import com.talrotia.library.android.util.TcpRequestHelper;
import com.talrotia.library.android.util.UMSModuleUtil;
import com.talrotia.library.android.util.UMSVerifyUserUtil;
import com.talrotia.library.android.util.UserInfoUtil;
import com.talrotia.library.android.util.VerifyUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.utilities.ThreadUtil;

import app.futures2.StringResources;

import kotlin.jvm.functions.Function0;

import app.core.JsonParser2;

import app.streaming.tcp.StreamConnection;

import app.quote.session.QuoteControllers;

import logging.Logger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import ui.dialog.BaseMessageDialog;

import landanex.LandaNex;

/**
 * This class is for login / logout process
 */
public class LoginFlow {
    /**
     * Bound to the main looper so that the dialog built in showUmsFailDialog is created on the UI
     * thread, even when the caller is a network callback or a background thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Within this class it is only cleared, in onLoginSuccess, and only when loginCallback is set;
     * the public setter is the only other writer.
     */
    private static boolean loggingIn;

    /**
     * Rewritten on every handleLoginResponse: first reset to false, then set to true only when the
     * "China" entry equals "N", ignoring case.
     */
    public static boolean chinaUser = false;
    /**
     * Set to true at the start of handleLoginResponse, before the response is validated, and set
     * back to false by resetToFreeUser; renewQuoteServer uses it to decide whether to call
     * VerifySession.
     */
    private static boolean hasVerifyUser = false;
    /**
     * Volatile because the IP request callbacks write these flags on their own threads while the
     * polling loop in initBothTcpConnections reads them on another.
     */
    private static volatile int hkIpFlag = -1; // -1 nothing; 0 fail; 1 success
    private static volatile int usIpFlag = -1; // -1 nothing; 0 fail; 1 success
    /**
     * When this is null, saveUserInfo and the biometric prompt do nothing, onLoginSuccess leaves
     * loggingIn unchanged, requestBsSideBarAPI runs its continuation directly and goToLogout skips
     * its callback stage.
     */
    public static LoginLogoutInterface loginCallback;
    /**
     * Stored by verifyUser so that the level-1 upgrade and downgrade handlers, which receive no
     * session id, can continue the login with it.
     */
    private static String sessionId;
    /**
     * Sent to VerifySession on every renewal tick; it stays empty until verifyUser or setIqLoginId
     * stores a login id.
     */
    private static String iqLoginId = "";
    private static String loginTimestamp;
    /**
     * Both fields are replaced together in initTimerForSessionExpired and cleared together in
     * cancelTimerForSessionExpired.
     */
    private static Timer sessionTimer;
    private static TimerTask sessionTimerTask;
    /**
     * Both start true; resetConnectionState sets them to false at the start of verifyUser, and
     * each TCP path then stores its real result.
     */
    private static boolean hkStreamingConnected = true,
            usStreamingConnected = true;
    /**
     * True while a UMS failure dialog is pending after an unusable or failed VerifyUser; the
     * dialog's confirm action clears it before falling back to a free user.
     */
    private static boolean needToShowUMSByPassDialog = false;
    private static boolean timeToLogout = false;
    /**
     * Value is in minutes: the default 60 gives a timer period of 3,600,000 ms, and the same value
     * is passed to VerifySession.
     */
    private static int quoteTimeOut = 60;

    public static boolean isLoggingIn() {
        return LoginFlow.loggingIn;
    }

    public static void setLoggingIn(boolean loggingIn) {
        LoginFlow.loggingIn = loggingIn;
    }

    public static String getLoginTimestamp() {
        return LoginFlow.loginTimestamp;
    }


    /**
     * TextUtils.isEmpty is true for null as well, so callers get "" rather than null, even when a
     * null was stored through setIqLoginId.
     */
    public static String getIqLoginId() {
        if (TextUtils.isEmpty(LoginFlow.iqLoginId))
            return "";
        return LoginFlow.iqLoginId;
    }

    public static boolean isHKStreamingConnectionSuccess() {
        return LoginFlow.hkStreamingConnected;
    }

    public static boolean isUSStreamingConnectionSuccess() {
        return LoginFlow.usStreamingConnected;
    }


    private static void resetHkIpFlag() {
        LoginFlow.hkIpFlag = -1;
    }

    private static void setHkIpFlag(int hkIpFlag) {
        LoginFlow.hkIpFlag = hkIpFlag;
    }


    private static void setUsIpFlag(int usIpFlag) {
        LoginFlow.usIpFlag = usIpFlag;
    }

    private static void resetUsIpFlag() {
        LoginFlow.usIpFlag = -1;
    }



    /**
     * Picks the quote-right index (3 when the HK quote type is Ss, otherwise 0 or 1 depending on
     * the hourly delay index), then stores the timestamp and user info before proceedLogin
     * finishes the login.
     */
    private static void continueLogin(Context context, String brokerId, String sessionId, String loginTimestamp, String storedUsername, boolean shouldPromptForBiometricRegistration) {
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            ConfigurationUtils.setCurrentIndexQuoteRight(3);
        } else {
            ConfigurationUtils.setCurrentIndexQuoteRight(ConfigurationUtils.isShowingHourlyDelayIndex() ? 0 : 1);
        }
        // A null timestamp becomes "", so getLoginTimestamp returns a non-null value after this
        // point; continueLoginWithoutBiometric always passes null here.
        setLoginTimestamp(TextUtils.isEmpty(loginTimestamp) ? "" : loginTimestamp);
        saveUserInfo(context);

        Logger.i("continueLogin shouldPromptForBiometricRegistration %s", shouldPromptForBiometricRegistration);

        // The registration callback ignores isSuccess, so the login goes on whether or not
        // registration succeeded, but only after the prompt reports back.
        if (shouldPromptForBiometricRegistration) {
            promptBiometricRegistration(context, brokerId, storedUsername, isSuccess -> {
                Logger.i("continueLogin promptBiometricRegistration callback isSuccess");
                proceedLogin(context, brokerId, sessionId);
            });
        } else {
            proceedLogin(context, brokerId, sessionId);
        }
    }

    /**
     * Turns the VerifyUser JSON into a map, applies the token, user and rights it carries, and
     * starts the streaming setup; isRetrieve is true when the response came from the cache.
     */
    private static void handleLoginResponse(Context context, String brokerId, String loginId, String sessionId, String storedUsername, String verifyUserResponse, boolean isRetrieve, boolean shouldPromptForBiometricRegistration) {
        // Set before validation; if the response later proves unusable, the path through
        // resetToFreeUser clears it again.
        setHasVerifyUser(true);
        HashMap<String, String> verifyUserMap = JsonParser2.formatLoginResult2(verifyUserResponse);

        // Only fresh network responses are saved, keyed by loginId together with tokenExpiryTime;
        // a cached response is not saved again, and a fresh one without tokenExpiryTime is never
        // saved.
        if (!isRetrieve) {
            if (verifyUserMap.containsKey("tokenExpiryTime")) {
                UMSVerifyUserUtil.saveLoginResponse(loginId, verifyUserMap.get("tokenExpiryTime"), verifyUserResponse);
            }
        }

        // Both token and productid are required. If either is missing, the dialog's confirm action
        // resets to a free user and continues without biometrics, and the return skips the
        // streaming setup.
        if (verifyUserMap.isEmpty() || !verifyUserMap.containsKey("token") || !verifyUserMap.containsKey("productid")) {
            setNeedToShowUMSByPassDialog(true);
            showUmsFailDialog(context, () -> {
                setNeedToShowUMSByPassDialog(false);
                resetToFreeUser(context, sessionId);
                return Unit.INSTANCE;
            });
            return;
        }

        // The user key is the trade company string, "_" and loginId; a null token is stored as ""
        // both here and in StreamConnection.
        TalroTiaUserUtil.setCurrentUser(CommonUtils.getString(StringResources.com_talrotia_company_trade) + "_" + loginId, verifyUserMap.get("token") == null ? "" :  verifyUserMap.get("token"));
        StreamConnection.setToken(verifyUserMap.get("token") == null ? "" : verifyUserMap.get("token"));

        chinaUser = false;
        // Example: "N" or "n" gives true; "Y", an empty value or a missing key leaves it false.
        if (verifyUserMap.containsKey("China") && !TextUtils.isEmpty(verifyUserMap.get("China")) && verifyUserMap.get("China").equalsIgnoreCase("N"))
            chinaUser = true;

        if (verifyUserMap.containsKey("userid")) {
            CommonUtils.pendingText = verifyUserMap.get("userid");
        }
        // This can be null when the response has no timestamp; continueLogin later turns it into
        // "".
        String loginTimestamp = verifyUserMap.get("timestamp");

        // Rights are reset before productid is parsed, so only the modules from this response stay
        // in effect.
        ConfigurationUtils.resetToDefaultRight();
        String productId = verifyUserMap.get("productid");
        if (!TextUtils.isEmpty(productId))
            UMSModuleUtil.parseResponse(productId);

        // The server region is read here, at the moment of the call, rather than taken from the
        // caller.
        initStreamingConnections(context, brokerId, sessionId, loginTimestamp, storedUsername, UserInfoUtil.getSelectedServerRegion(), shouldPromptForBiometricRegistration);
    }

    private static void initStreamingConnections(Context context, String brokerId, String sessionId, String loginTimestamp, String storedUsername, String serverRegion, boolean shouldPromptForBiometricRegistration) {
        // Clears the previous session's quote controllers before new connections are built; a US
        // quote type of Ss then selects both connections, and anything else selects HK only.
        QuoteControllers.destroy();

        if (ConfigurationUtils.isUSQuoteTypeSs()) {
            initBothTcpConnections(context, brokerId, sessionId, loginTimestamp, storedUsername, serverRegion, shouldPromptForBiometricRegistration);
        } else {
            initHkTcpConnection(context, brokerId, sessionId, loginTimestamp, storedUsername, serverRegion, shouldPromptForBiometricRegistration);
        }
    }

    /**
     * Synchronized on the class. It clears the sec state and the LandaNex map before reporting
     * success, and it only resets loggingIn when a callback is there to be told.
     */
    private static synchronized void onLoginSuccess(String brokerId) {
        if (ConfigurationUtils.isHkQuoteTypeSs())
            Bmp108Loader.cancelBmp108Timer();
        LandaNex.resetMap();
        CommonUtils.setSecBase(null);
        CommonUtils.setShowSec(false);
        if (loginCallback != null) {
            setLoggingIn(false);
            loginCallback.onLogOnSuccess(brokerId);
        }
    }



    /**
     * Package-private entry point used by initHkTcpConnection after a successful HK IP lookup.
     */
    static void initStreamingFromHk() {
        initStreaming108Data();
    }


    /**
     * Any exception from the loader is logged and swallowed, so the login continuation that
     * follows still runs.
     */
    private static void initStreaming108Data() {
        try {
            Bmp108Loader.initSs108DataInThread(Bmp108Loader.getBmpBrokerSender());
        } catch (Exception e) {
            Logger.w(e, "initStreaming108Data failed");
        }
    }


    /**
     * With no current Activity, onConfirm runs at once on the caller's thread and no dialog
     * appears. Otherwise the dialog is posted to the main thread and onConfirm runs from its
     * single button, so confirm actions that do blocking work launch their own thread.
     */
    private static void showUmsFailDialog(Context context, Function0<Unit> onConfirm) {
        Activity activity = AuxiliaryUtil.getCurActivity();
        if (activity == null) {
            onConfirm.invoke();
            return;
        }
        mainHandler.post(() -> BaseMessageDialog.showSingleButtonMessageDialog(activity, d -> {
            d.setTitle(StringResources.alert_msg_ums_fail_title)
                    .setMessage(StringResources.alert_msg_ums_fail_message)
                    .setWidthPercent(0.7f)
                    .setButton(StringResources.com_talrotia_confirm, v -> onConfirm.invoke());
            return Unit.INSTANCE;
        }));
    }


    private static void saveUserInfo(Context context) {
        if (loginCallback != null)
            loginCallback.saveUserInfo(context);
    }

    /**
     * Clears both connection flags and runs the caller's callback synchronously before the dialog.
     * On confirm it continues the login without biometrics on a background thread, using the
     * session id stored by verifyUser.
     */
    public static void handleLv1UserDowngrade(Context mContext, Function0<Unit> callback) {
        resetConnectionState();
        callback.invoke();
        showUmsFailDialog(mContext, () -> {
            ThreadUtil.launchInThread(() -> {
                continueLoginWithoutBiometric(mContext, sessionId);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Runs the caller's callback first, then rebuilds the HK connection on a background thread and
     * continues the login with the stored session id, an empty broker id and no biometric prompt.
     */
    public static void handleLevel1UserUpgrade(Context mContext, Function0<Unit> callback) {
        callback.invoke();
        ThreadUtil.launchInThread(() -> {
            TcpRequestHelper.initController();
            // Index 0 is the HK connection and index 1 the US one, matching the log messages
            // throughout this class. On failure the HK quote right drops to 0.
            boolean hkTcpResult = TcpRequestHelper.buildTcpConnection(0);

            if (!hkTcpResult) {
                TcpRequestHelper.closeTCPConnection();
                Logger.w("handleLevel1UserUpgrade HK TCP Connection failed -> by-pass and rollback to HK DLSS");
                ConfigurationUtils.setCurrentHKQuoteRight(0);
            } else {
                Logger.i("handleLevel1UserUpgrade HK TCP Connection success");
            }
            setHkStreamingConnected(hkTcpResult);


            if (ConfigurationUtils.isHkQuoteTypeSs()) {
                initStreaming108Data();
            }

            continueLoginWithoutBiometric(mContext, sessionId);
            return Unit.INSTANCE;
        });


    }

    /**
     * Sets both connection flags to false; verifyUser and handleLv1UserDowngrade call it before
     * any connection is attempted.
     */
    private static void resetConnectionState() {
        setHkStreamingConnected(false);
        setUsStreamingConnected(false);
    }

    /**
     * Requests the HK and US streaming IPs, builds both TCP connections and then continues the login
     */
    private static void initBothTcpConnections(Context mContext, String brokerId, String sessionId, String loginTimestamp, String storedUsername, String serverRegion, boolean shouldPromptForBiometricRegistration) {
        Logger.i("start initBothTCPConnections");
        // Each flag is reset before its request is sent, so a fast callback cannot be overwritten
        // and the polling loop only reacts to results from this attempt.
        resetHkIpFlag();
        long startTime = System.currentTimeMillis();
        StreamingIPAPIImpl.requestHKStreamingIP(mContext, new ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d("initBothTCPConnections requestHKStreamingIP response %s", response);

                // For a valid IP, the enterprise-streaming flag becomes the inverse of HK level 2
                // and the flag becomes 1; an invalid IP or a failed request sets the flag to 0.
                if (StreamingIPAPIImpl.isValidIP(response)) {
                    ConfigurationUtils.setUsingEnterpriseStreaming(!ConfigurationUtils.isHkQuoteStreamingLevel2());
                    StreamingIPAPIImpl.setHKStreamingIP(response);
                    // Logs the elapsed milliseconds and the fixed port 443.
                    Logger.i("request HK SSIP %s ms, HK SSIP: %s:%s", System.currentTimeMillis() - startTime, StreamingIPAPIImpl.getHKStreamingIP(), 443);
                    onHkIpRequestResult(1);
                } else {
                    ConfigurationUtils.setUsingEnterpriseStreaming(false);
                    onHkIpRequestResult(0);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Logger.w(t, "initBothTCPConnections requestHKStreamingIP failed");
                onHkIpRequestResult(0);
            }
        }, serverRegion, ConfigurationUtils.isHkQuoteStreamingLevel2());


        // The US request is sent right after the HK one without waiting for it, so both lookups
        // run at the same time.
        resetUsIpFlag();
        long usStartTime = System.currentTimeMillis();
        StreamingIPAPIImpl.requestUSStreamingIP(mContext, new ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d("initBothTCPConnections requestUSStreamingIP response %s", response);
                if (StreamingIPAPIImpl.isValidIP(response)) {
                    StreamingIPAPIImpl.setUSStreamingIP(response);
                    Logger.i("request US SSIP %s ms, US SSIP: %s:%s", System.currentTimeMillis() - usStartTime, StreamingIPAPIImpl.getHKStreamingIP(), 443);
                    onUsIpRequestResult(1);
                } else {
                    onUsIpRequestResult(0);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Logger.w(e, "initBothTCPConnections requestUSStreamingIP failed");
                onUsIpRequestResult(0);
            }
        });

        // polls until both IP requests have finished
        ThreadUtil.launchInThread(() -> {
            // Checks every 100 ms and leaves only through one of the two returns. HK=1 with US
            // finished goes to the connection branch, any other pair where both have finished goes
            // to the fallback branch, and everything else sleeps.
            while (true) {
                // Example: hk=1, us=0 builds HK only and rolls US back to right 1; hk=1, us=1
                // builds both; hk=0 with us=1 goes to the fallback branch.
                if (LoginFlow.hkIpFlag == 1 && LoginFlow.usIpFlag != -1) {
                    TcpRequestHelper.initController();
                    // Cleared before the build, so readers see false while the connection attempt
                    // is still running.
                    setHkStreamingConnected(false);
                    boolean hkTcpResult = TcpRequestHelper.buildTcpConnection(0);

                    if (!hkTcpResult) {
                        TcpRequestHelper.closeTCPConnection(0);
                        Logger.w("initBothTCPConnections HK TCP Connection failed -> by-pass and rollback to HK DLSS");
                        ConfigurationUtils.setCurrentHKQuoteRight(0);
                    } else {
                        Logger.i("initBothTCPConnections HK TCP Connection success");
                    }
                    setHkStreamingConnected(hkTcpResult);
                    {
                        setUsStreamingConnected(false);
                        boolean usTCPResult = false;
                        // US is built only when its IP was valid. Otherwise usTCPResult stays
                        // false, so the check below closes connection 1 and sets the US quote
                        // right to 1.
                        if (LoginFlow.usIpFlag == 1) {
                            usTCPResult = TcpRequestHelper.buildTcpConnection(1);
                            Logger.i("initBothTCPConnections US TCP Connection success");
                        }
                        if (LoginFlow.usIpFlag == 0 || !usTCPResult) {
                            TcpRequestHelper.closeTCPConnection(1);
                            Logger.w("initBothTCPConnections US TCP Connection failed -> by-pass and rollback to US RTSS");
                            ConfigurationUtils.setCurrentUSQuoteRight(1);
                        } else {
                            Logger.i("initBothTCPConnections US TCP Connection success");
                        }
                        setUsStreamingConnected(usTCPResult);
                    }
                    // Both connection results are stored before this, so the 108 data load sees
                    // the final HK quote type.
                    if (ConfigurationUtils.isHkQuoteTypeSs()) {
                        initStreaming108Data();
                    }

                    // Only an HK failure shows the dialog before continuing; a US-only failure
                    // continues straight away with the US right rolled back.
                    if (!hkTcpResult) {
                        showUmsFailDialog(mContext, () -> {
                            continueLogin(mContext, brokerId, sessionId, loginTimestamp, storedUsername, shouldPromptForBiometricRegistration);
                            return Unit.INSTANCE;
                        });
                    } else {
                        continueLogin(mContext, brokerId, sessionId, loginTimestamp, storedUsername, shouldPromptForBiometricRegistration);
                    }
                    return Unit.INSTANCE;
                } else {
                    // Example: hk=0, us=1 resets HK to right 0 and US to right 1 and clears both
                    // flags; no connection is attempted, not even the US one whose IP was valid.
                    if (LoginFlow.hkIpFlag != -1 && LoginFlow.usIpFlag != -1) {
                        Logger.w("initBothTCPConnections HK & US Streaming Connection failed, hkIPFlag = %s, usIPFlag = %s", hkIpFlag, usIpFlag);
                        ConfigurationUtils.setCurrentHKQuoteRight(0);
                        setHkStreamingConnected(false);
                        ConfigurationUtils.setCurrentUSQuoteRight(1);
                        setUsStreamingConnected(false);
                        showUmsFailDialog(mContext, () -> {
                            continueLogin(mContext, brokerId, sessionId, loginTimestamp, storedUsername, shouldPromptForBiometricRegistration);
                            return Unit.INSTANCE;
                        });
                        return Unit.INSTANCE;
                    } else {
                        try {
                            // An interrupt is only logged, and the loop keeps polling.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Logger.w(e, "initBothTCPConnections sleep failed");
                        }
                    }
                }


            }

        });
    }

    /**
     * Requests the HK streaming IP, builds the HK TCP connection and then continues the login
     */
    private static void initHkTcpConnection(Context mContext, String brokerId, String sessionId, String loginTimestamp, String storedUsername, String serverRegion, boolean shouldPromptForBiometricRegistration) {

        // HK-only variant: no flags are polled, and the whole response is handled on a launched
        // thread, so the TCP build runs off the callback's thread.
        Logger.i("start initHKTCPConnection");

        // The serverRegion and level-2 arguments after the callback select which HK streaming IP
        // is requested.
        StreamingIPAPIImpl.requestHKStreamingIP(mContext, new ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                ThreadUtil.launchInThread(() -> {
                    Logger.d("initHKTCPConnection requestHKStreamingIP response %s", response);
                    if (StreamingIPAPIImpl.isValidIP(response)) {
                        ConfigurationUtils.setUsingEnterpriseStreaming(!ConfigurationUtils.isHkQuoteStreamingLevel2());
                        StreamingIPAPIImpl.setHKStreamingIP(response);
                        TcpRequestHelper.initController();
                        boolean hkTcpResult = TcpRequestHelper.buildTcpConnection(0);


                        if (!hkTcpResult) {
                            TcpRequestHelper.closeTCPConnection();
                            Logger.w("initHKTCPConnection HK TCP Connection failed -> by-pass and rollback to HK DLSS");
                            ConfigurationUtils.setCurrentHKQuoteRight(0);
                        } else {
                            Logger.i("initHKTCPConnection HK TCP Connection success");
                        }

                        // Stores the result before the 108 data load and before the login resumes.
                        onHkTcpResult(hkTcpResult);

                        if (ConfigurationUtils.isHkQuoteTypeSs())
                            initStreamingFromHk();

                        if (!hkTcpResult) {
                            runUmsFailFallback(mContext, () -> {
                                resumeLogin(mContext, brokerId, sessionId, loginTimestamp, storedUsername, shouldPromptForBiometricRegistration);
                                return Unit.INSTANCE;
                            });
                        } else {
                            resumeLogin(mContext, brokerId, sessionId, loginTimestamp, storedUsername, shouldPromptForBiometricRegistration);
                        }

                    } else {
                        // For an invalid IP the dialog comes first, and only its confirm action
                        // clears enterprise streaming, sets HK right 0 and marks HK as
                        // disconnected. Until then those settings keep their earlier values.
                        runUmsFailFallback(mContext, () -> {
                            ConfigurationUtils.setUsingEnterpriseStreaming(false);
                            ConfigurationUtils.setCurrentHKQuoteRight(0);
                            Logger.w("initHKTCPConnection requestHKStreamingIP - invalid SSIP");
                            LoginFlow.onHkTcpResult(false);
                            LoginFlow.resumeLogin(mContext, brokerId, sessionId, loginTimestamp, storedUsername, shouldPromptForBiometricRegistration);
                            return Unit.INSTANCE;
                        });

                    }
                    return Unit.INSTANCE;
                });
            }

            @Override
            public void onFailure(Throwable t) {
                // Same fallback as an invalid IP, but it is not wrapped in launchInThread, so the
                // confirm action runs on the main thread, or on the callback thread when no
                // Activity is available.
                runUmsFailFallback(mContext, () -> {
                    ConfigurationUtils.setUsingEnterpriseStreaming(false);
                    ConfigurationUtils.setCurrentHKQuoteRight(0);
                    Logger.w(t, "initHKTCPConnection requestHKStreamingIP failed");
                    LoginFlow.onHkTcpResult(false);
                    LoginFlow.resumeLogin(mContext, brokerId, sessionId, loginTimestamp, storedUsername, shouldPromptForBiometricRegistration);
                    return Unit.INSTANCE;
                });
            }


        }, serverRegion, ConfigurationUtils.isHkQuoteStreamingLevel2());
    }




    /**
     * Read by renewQuoteServer on each renewal tick to decide whether VerifySession is called.
     */
    public static boolean hadVerifyUser() {
        return hasVerifyUser;
    }

    private static void setHasVerifyUser(boolean hasVerifyUser) {
        LoginFlow.hasVerifyUser = hasVerifyUser;
    }

    private static void setHkStreamingConnected(boolean hkStreamingConnected) {
        LoginFlow.hkStreamingConnected = hkStreamingConnected;
    }

    private static void setUsStreamingConnected(boolean usStreamingConnected) {
        LoginFlow.usStreamingConnected = usStreamingConnected;
    }

    private static void setLoginTimestamp(String loginTimestamp) {
        LoginFlow.loginTimestamp = loginTimestamp;
    }

    /**
     * The side-bar API call comes first. Only its completion reports success, sends message 15 and
     * starts the renewal timer; with no loginCallback they run at once.
     */
    private static void proceedLogin(Context context, String brokerId, String sessionId) {
        Logger.i("proceedLogin");
        requestBsSideBarAPI(context, brokerId, () -> {
            onLoginSuccess(brokerId);
            CommonUtils.sendMessage(15);
            initTimerForSessionExpired(context, sessionId);
            return Unit.INSTANCE;
        });
    }

    /**
     * Cancels any existing timer first, so only one renewal schedule exists. The Timer is a
     * daemon, and each tick, first after one timeout and then every timeout, renews the trade
     * session with the captured sessionId and then the quote server.
     */
    @SuppressLint("DiscouragedApi")
    public static void initTimerForSessionExpired(Context context, String sessionId) {
        cancelTimerForSessionExpired();
        // The multiplier 60000L makes this a long product; the default of 60 minutes gives
        // 3,600,000 ms.
        long timeout = getQuoteTimeOut() * 60000L;
        sessionTimer = new Timer(true);
        sessionTimerTask = new TimerTask() {
            @Override
            public void run() {
                CommonUtils.tradeApi.renewSession(sessionId);
                renewQuoteServer(context);
            }
        };
        sessionTimer.scheduleAtFixedRate(sessionTimerTask, timeout, timeout);
    }

    /**
     * The task is cancelled before its timer, and purge drops cancelled tasks from the queue; when
     * nothing is scheduled, both checks skip and nothing happens.
     */
    public static void cancelTimerForSessionExpired() {
        if (sessionTimerTask != null) {
            sessionTimerTask.cancel();
            sessionTimerTask = null;
        }
        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer.purge();
            sessionTimer = null;
        }
    }

    public static int getQuoteTimeOut() {
        return quoteTimeOut;
    }

    public static void setQuoteTimeOut(int time) {
        quoteTimeOut = time;
    }

    /**
     * Does nothing unless handleLoginResponse has run since the last free-user reset; the
     * VerifySession response is only logged.
     */
    public static void renewQuoteServer(Context context) {
        if (hadVerifyUser()) {
            VerifyUtil.requestVerifySession(context, new ResponseCallback<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.i("VerifySession response: %s", response);
                }

                @Override
                public void onFailure(Throwable t) {
                    Logger.w(t, "VerifySession failed");
                }
            }, getIqLoginId(), getLoginTimestamp(), getQuoteTimeOut());
        }
    }

    private static void setNeedToShowUMSByPassDialog(boolean needToShowUMSByPassDialog) {
        LoginFlow.needToShowUMSByPassDialog = needToShowUMSByPassDialog;
    }

    public static boolean isNeedToShowUMSByPassDialog() {
        return needToShowUMSByPassDialog;
    }

    public static void setIqLoginId(String iqLoginId) {
        LoginFlow.iqLoginId = iqLoginId;
    }

    public static boolean isTimeToLogout() {
        return timeToLogout;
    }

    public static void setTimeToLogout(boolean timeToLogout) {
        LoginFlow.timeToLogout = timeToLogout;
    }

    /**
     * Example: with quoteServerTimeout 30 the limit is 1,800,000 ms; an elapsed time of exactly
     * that leaves the flag false, and any longer sets it true.
     */
    public static void calculateTimeToLogout(long initTime, int quoteServerTimeout) {
        setTimeToLogout(System.currentTimeMillis() - initTime > quoteServerTimeout * 60 * 1000L);
    }

    /**
     * Entry point of the login. It stores loginId and sessionId for later handlers and clears the
     * connection flags. An expired or missing cached token leads to a network request; otherwise
     * the cached response is replayed with isRetrieve true.
     */
    public static void verifyUser(Context context, String brokerId, String loginId, String sessionId, String storedUsername, int timeOut, boolean shouldPromptForBiometricRegistration) {
        LoginFlow.setIqLoginId(loginId);
        LoginFlow.setSessionId(sessionId);
        resetConnectionState();

        if (UMSVerifyUserUtil.isTokenExpired(loginId)) {
            Logger.i("start /VerifyUser -> caches expired OR caches doesn't exist");
            long startTime = System.currentTimeMillis();
            VerifyUtil.requestVerifyUser(context, new ResponseCallback<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.i("[%s ms] VerifyUser.do", System.currentTimeMillis() - startTime);
                    onVerifyUserResponse(context, brokerId, loginId, sessionId, storedUsername, response, false, shouldPromptForBiometricRegistration);
                }

                @Override
                public void onFailure(Throwable e) {
                    Logger.w(e, "[request] verifyUser failed");
                    // Set before the dialog so isNeedToShowUMSByPassDialog reports it as pending;
                    // the confirm action clears it and then falls back to a free user.
                    onVerifyUserFailure(true);
                    runUmsFailFallback(context, () -> {
                        onVerifyUserFailure(false);
                        fallbackToFreeUser(context, sessionId);
                        return Unit.INSTANCE;
                    });
                }
            }, loginId, timeOut, !"HK".equalsIgnoreCase(UserInfoUtil.getSelectedServerRegion()));

        } else {
            Logger.i("start /VerifyUser -> token still valid, use cached /VerifyUser response");
            // The try also covers handleLoginResponse, so an exception while applying a cached
            // response leads to the same free-user dialog as a failed cache read.
            try {
                String verifyUserResponse = UMSVerifyUserUtil.getVerifyUserResponse(loginId);
                handleLoginResponse(context, brokerId, loginId, sessionId, storedUsername, verifyUserResponse, true, shouldPromptForBiometricRegistration);
            } catch (Exception e) {
                Logger.w(e, "[retrieve cache] verifyUser failed");
                setNeedToShowUMSByPassDialog(true);
                showUmsFailDialog(context, () -> {
                    setNeedToShowUMSByPassDialog(false);
                    resetToFreeUser(context, sessionId);
                    return Unit.INSTANCE;
                });
            }
        }

    }

    /**
     * This and the package-private helpers below are one-line wrappers that let the anonymous
     * callbacks reach the private steps.
     */
    static void onVerifyUserResponse(Context context, String brokerId, String loginId, String sessionId, String storedUsername, String response, boolean isRetrieve, boolean shouldPromptForBiometricRegistration) {
        handleLoginResponse(context, brokerId, loginId, sessionId, storedUsername, response, isRetrieve, shouldPromptForBiometricRegistration);
    }

    static void resumeLogin(Context context, String brokerId, String sessionId, String loginTimestamp, String storedUsername, boolean shouldPromptForBiometricRegistration) {
        continueLogin(context, brokerId, sessionId, loginTimestamp, storedUsername, shouldPromptForBiometricRegistration);
    }

    static void fallbackToFreeUser(Context context, String sessionId) {
        resetToFreeUser(context, sessionId);
    }

    static void runUmsFailFallback(Context context, Function0<Unit> onConfirm) {
        showUmsFailDialog(context, onConfirm);
    }

    /**
     * Flag values are 0 for a failed or invalid lookup and 1 for a valid IP; -1 is set only by the
     * reset methods.
     */
    static void onUsIpRequestResult(int flag) {
        setUsIpFlag(flag);
    }

    static void onHkIpRequestResult(int flag) {
        setHkIpFlag(flag);
    }

    static void onHkTcpResult(boolean hkTcpResult) {
        setHkStreamingConnected(hkTcpResult);
    }

    static void onVerifyUserFailure(boolean b) {
        setNeedToShowUMSByPassDialog(b);
    }

    /**
     * Closes the TCP connections, clears the flags and rights, then, only when a callback is set,
     * marks the user logged off and runs enterprise checking. Its completion restores free-token
     * 108 data, starts the 108 timer with 0L and reports the logout.
     */
    public static synchronized void goToLogout(Context context) {
        TcpRequestHelper.closeTCPConnection();
        resetConnectionState();
        ConfigurationUtils.resetToDefaultRight();
        LandaNex.resetMap();
        if (loginCallback != null) {
            CommonUtils.setLoginOn(false);
            SettingLibHelper.setUpdateType(-1);
            loginCallback.startEnterpriseChecking(context, result -> {
                Bmp108Loader.initFreeToken(context);
                CommonUtils.setSecBase(null);
                CommonUtils.setShowSec(false);
                Bmp108Loader.start108Timer(context, 0L);
                // Checked again because loginCallback is a public field that may have changed by
                // the time enterprise checking completes.
                if (loginCallback != null)
                    loginCallback.onLogout(context);
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Drops the verified state, the token and the pending text, resets the rights, then continues
     * the login on a background thread without biometrics. Streaming connections are not set up on
     * this path.
     */
    private static void resetToFreeUser(Context context, String sessionId) {
        setHasVerifyUser(false);
        TalroTiaUserUtil.resetToFreeUser();
        StreamConnection.setToken(null);
        CommonUtils.pendingText = "";
        ConfigurationUtils.resetToDefaultRight();
        ThreadUtil.launchInThread(() -> {
            continueLoginWithoutBiometric(context, sessionId);
            return Unit.INSTANCE;
        });
    }

    /**
     * Continues with an empty broker id, a null timestamp (stored as "") and an empty username,
     * and never prompts biometric registration.
     */
    private static void continueLoginWithoutBiometric(Context context, String sessionId) {
        continueLogin(context, "", sessionId, null, "", false);
    }

    public static void setSessionId(String sessionId) {
        LoginFlow.sessionId = sessionId;
    }

    /**
     * With no loginCallback nothing happens and resultListener is never called, so a continueLogin
     * waiting on it does not reach proceedLogin.
     */
    public static void promptBiometricRegistration(Context context, String brokerId, String storedUsername, SuccessCallback resultListener) {
        if (loginCallback != null) {
            loginCallback.promptBiometricRegistration(context, brokerId, storedUsername, resultListener);
        }
    }

    /**
     * With no loginCallback the continuation runs directly on the caller's thread, so proceedLogin
     * still completes the login.
     */
    public static void requestBsSideBarAPI(Context context, String brokerId, Function0<Unit> callback) {
        if (loginCallback != null) {
            loginCallback.requestBsSideBarAPI(context, brokerId, callback);
        }else {
            callback.invoke();
        }
    }


}
