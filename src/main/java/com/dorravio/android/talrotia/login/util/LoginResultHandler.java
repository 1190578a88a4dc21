/*
 * Handles the reply map from a trading login and keeps the resulting session data in static fields
 * that the rest of the app reads later. contLogin is the entry point. It either reports an error
 * and re-enables login, or copies the reply values into sessionValues, the exchange lists, the
 * prompt message and the game-server flag, and then calls proceedToVerify. proceedToVerify reads
 * the session id that contLogin has just stored, so that order matters. Getters return the stored
 * values, and requestBSSecondPwdQuestion starts the separate second-password question request.
 */
package com.dorravio.android.talrotia.login.util;

import android.content.Context;
import android.text.TextUtils;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricAuthHelper;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.utils.LoginErrorCode;

import session.login.LoginFlow;

import login.LoginOrLogoutInterface;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.request.api.ApiRequests;
import app.core.JsonParser2;
import app.core.AppFacade;
import app.serverconfig.ServerConfig;

public class LoginResultHandler {

    static void hideLoadingDialog() {
        dismissLoadingDialog();
    }

    static void showConnectionError(Context context, LoginErrorCode loginErrorCode) {
        showNetworkError(context, loginErrorCode);
    }

    /**
     * Package-level path to the private setter, used by SecondPwdAnswerListener to store the
     * user's second-password answer.
     */
    static void updateSecondPw(String secondPw) {
        setSecondPw(secondPw);
    }

    /**
     * Stays null until the first setValue or successful contLogin, so getValue has to handle a
     * null map.
     */
    private static HashMap<String, String> sessionValues;//keep related TalroTiaGateway Login values
    /**
     * The list object is final and is only refilled by setExchangeList, so callers of
     * getExchangeList hold the same live list.
     */
    private static final ArrayList<HashMap<String, String>> exchangeList = new ArrayList<>();//keep exchangelist for TalroTiaGateway
    private static boolean gameServer;

    private static String loginPromptMessage;

    /**
     * Derived by setExchangeList from exchangeList, minus empty codes and four excluded codes.
     */
    private static final ArrayList<String> globalExchangeCodeList = new ArrayList<>();

    private static String secondPw = "";

    /**
     * A first-login flag is checked before the return code, so a reply marked firstLogin=Y stops
     * with the first-login message even if its return code is RTN00000.
     */
    public static void contLogin(Context context, String loginId, String password, Map<String, String> formatResult, String accountId, boolean allowBiometric2FAEntry, boolean blockedBySecondFactorAuth) {
        String firstLoginFlag = formatResult.get("firstLogin");
        if (firstLoginFlag != null && firstLoginFlag.equalsIgnoreCase("Y")) {
            dismissLoadingDialog();
            TradeLoginUtilKT.displayErrorMessage(context.getString(R.string.com_talrotia_firstlogin_message_content));
            LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 1);
            return;
        }

        String retCode = formatResult.get("returnCode");
        String errorCode = formatResult.get("errorCode");
        String errorMsg = formatResult.get("errorMessage");

        // Only a returnCode of RTN00000 (case-insensitive) stores session data and goes on to
        // verification; any other value, including a missing one, takes the error branch.
        if (!TextUtils.isEmpty(retCode) && retCode.equalsIgnoreCase("RTN00000")) {
            /*Gather login data for later use*/
            if (sessionValues == null) {
                sessionValues = new HashMap<>();
            }

            //TalroTiaGateway - default language
            setValue("language", "B");

            String sessionId = formatResult.get("sessionId");
            setValue("sessionId", sessionId);

            String clientName = formatResult.get("clientName");
            setValue("clientName", clientName);

            String TalroTiaGatewayAccountId = formatResult.get("accountId");
            setValue("accountId", TalroTiaGatewayAccountId);

            AppFacade.setAccountId(TalroTiaGatewayAccountId);

            String iqLogin = formatResult.get("iqLogin");
            setValue("iqLogin", iqLogin);

            // The fallback is applied after storing, so the iqLogin session value keeps the
            // reply's value while verification receives loginId when the reply has none.
            if (TextUtils.isEmpty(iqLogin)) {
                iqLogin = loginId;
            }
            String iqPwd = formatResult.get("iqPwd");
            setValue("iqPwd", iqPwd);

            String tradeDate = formatResult.get("tradeDate");
            if (!TextUtils.isEmpty(tradeDate)) {
                // Stores only the first 8 characters, so a non-empty tradeDate must be at least 8
                // characters long.
                setValue("tradeDate", tradeDate.substring(0, 8));
            }

            String goodTillDates = formatResult.get("goodTillDates");
            setValue("goodTillDates", goodTillDates);

            String notification = formatResult.get("notification");
            if (!TextUtils.isEmpty(notification)) {
                // The notification field is parsed as JSON, and its Q, PF, FF and X entries are
                // stored under PUSH_ENABLE_ keys; a missing entry gives null, which setValue
                // skips, so an older value stays.
                Map notiData = JsonParser2.getJSONData(notification);
                setValue("PUSH_ENABLE_Q", (String) notiData.get("Q"));
                setValue("PUSH_ENABLE_PF", (String) notiData.get("PF"));
                setValue("PUSH_ENABLE_FF", (String) notiData.get("FF"));
                setValue("PUSH_ENABLE_X", (String) notiData.get("X"));
            }

            String retExchangeList = formatResult.get("exchangeList");
            // With no exchangeList in the reply, the lists from a previous login are kept
            // unchanged.
            if (retExchangeList != null) {
                List<HashMap<String, String>> retExchangeList2 = JsonParser2.getExchangeList(retExchangeList);
                setExchangeList(retExchangeList2);
            }

            String loginPromptMsg = formatResult.get("loginPmptMsg");
            if (!TextUtils.isEmpty(loginPromptMsg)) {
                try {
                    // decodeUrl already returns an empty string on failure, and
                    // isShowLoginPromptMessage treats an empty string like null, so either outcome
                    // hides the prompt.
                    loginPromptMsg = decodeUrl(loginPromptMsg);
                    setLoginPromptMessage(loginPromptMsg);
                } catch (Exception e) {
                    setLoginPromptMessage(null);
                }
            } else {
                setLoginPromptMessage(null);
            }

            String uiCtrlType = formatResult.get("uiCtrlType");
            if (!TextUtils.isEmpty(uiCtrlType)) {
                // Only the value "1", case-insensitive, turns the game-server flag on; any other
                // value or an absent one clears it.
                setGameServer(uiCtrlType.equalsIgnoreCase("1"));
            } else {
                setGameServer(false);
            }

            proceedToVerify(context, loginId, password, iqLogin, allowBiometric2FAEntry, blockedBySecondFactorAuth);
        } else {
            if (!TextUtils.isEmpty(errorCode)) {
                String errorMessage = TradeLoginUtilKT.getDisplayErrorMessageFromHashMap(context, formatResult, context.getString(R.string.RTN00001), accountId);
                // When the mapped message is the unknown-code text, the message shown is the
                // mapping for errorCode with accountId appended. Otherwise the reply's own
                // errorMessage is kept, and the errorCode mapping is used only if that message is
                // empty.
                if (errorMessage.equals(context.getString(R.string.RTN_UNKNOWN))) {
                    errorMsg = TalroTiaGatewayReturnCodeMapping.getString(context, errorCode) + accountId;
                } else {
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = TalroTiaGatewayReturnCodeMapping.getString(context, errorCode);
                    }
                }

                dismissLoadingDialog();
                TradeLoginUtilKT.displayErrorMessageByTimeDetection(context, errorMsg);
                LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 1);
            } else {
                dismissLoadingDialog();
                TradeLoginUtilKT.displayErrorMessageWithErrorMapping(context, formatResult, context.getString(R.string.RTN00001), accountId);
                LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 1);
            }
        }
    }

    /**
     * Reduces to: biometric 2FA is allowed, the helper says registration should be prompted, and
     * either allowBiometric2FAEntry or blockedBySecondFactorAuth is true. For example, allowed,
     * prompt-worthy, entry=false and blocked=true gives true; with blocked=false as well it gives
     * false.
     */
    private static boolean shouldPromptBiometric(Context context, String loginId, boolean allowBiometric2FA, boolean allowBiometric2FAEntry, boolean blockedBySecondFactorAuth) {
        boolean pmt$askForBiometricRequest = allowBiometric2FA && BiometricAuthHelper.shouldPromptForBiometricAuthenticationRegistration(context, loginId);
        return blockedBySecondFactorAuth && !allowBiometric2FAEntry && pmt$askForBiometricRequest || allowBiometric2FAEntry && pmt$askForBiometricRequest;
    }

    private static void dismissLoadingDialog() {
        StockViewHelper.dismissLoadingDialog();
    }

    private static void showNetworkError(Context context, LoginErrorCode loginErrorCode) {
        // The error code is appended directly to the localized network-error text before the
        // time-based message lookup.
        String msg = context.getString(R.string.com_talrotia_net_error) + loginErrorCode.getCode();
        String code = TradeLoginUtilKT.getErrorMessageByTimeDetection(context, msg);
        TradeLoginUtilKT.returnShowError(context, code, 0);
    }

    /**
     * Must run after contLogin stores sessionId, otherwise getSessionID returns an empty string.
     * When a password change is pending, the change-password dialog receives all the verification
     * inputs; otherwise the user is verified directly.
     */
    private static void proceedToVerify(Context context, String loginId, String password, String iqLogin, boolean allowBiometric2FAEntry, boolean blockedBySecondFactorAuth) {
        String sessionId = getSessionID();
        String iPAddress = ServerConfig.getIPAddress();
        boolean needAskForBiometricRequest = shouldPromptBiometric(context, loginId, ServerConfig.isAllowBiometric2FA(), allowBiometric2FAEntry, blockedBySecondFactorAuth);
        int timeout = SettingHelper.timeout;
        if (TradeLoginUtilKT.ChangePasswordHelper.isNeedChangePassword()) {
            TradeLoginUtilKT.ChangePasswordHelper.showChangePasswordDialog(context, loginId, password, iqLogin, sessionId, iPAddress, timeout, needAskForBiometricRequest);
        } else {
            LoginFlow.verifyUser(context, loginId, iqLogin, sessionId, iPAddress, timeout, needAskForBiometricRequest);
        }
    }

    public static List<HashMap<String, String>> getExchangeList() {
        return exchangeList;
    }

    public static ArrayList<String> getGlobalExchangeCodeList() {
        return globalExchangeCodeList;
    }

    public static String getLoginPromptMessage() {
        return loginPromptMessage;
    }

    public static String getSecondPw() {
        return secondPw;
    }

    public static String getSessionID() {
        String sessionId = getValue("sessionId");
        return sessionId == null ? "" : sessionId;

    }

    public static String getTradeAPIVersion() {
        return "2.8";
    }

    /**
     * Returns an empty string, never null, for a missing key or before any value has been stored.
     */
    public static String getValue(String key) {
        if (sessionValues != null && sessionValues.containsKey(key)) {
            return sessionValues.get(key);
        }
        return "";
    }

    private static void setSecondPw(String secondPw) {
        LoginResultHandler.secondPw = secondPw;
    }

    /**
     * Decodes %XX sequences as UTF-8 and turns '+' into a space; any decoding failure yields an
     * empty string instead of throwing.
     */
    private static String decodeUrl(String input) {
        try {
            return URLDecoder.decode(input, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isGameServer() {
        return gameServer;
    }

    public static boolean isShowLoginPromptMessage() {
        return !TextUtils.isEmpty(getLoginPromptMessage());
    }

    /**
     * The login inputs are carried in a SecondPwdQuestionCallback so that the login can continue
     * once the question reply arrives; the request sends the account id and the current language
     * setting.
     */
    public static void requestBSSecondPwdQuestion(final Context context, final String loginId, final String password, final String accountId, final boolean allowBiometric2FAEntry, final boolean blockedBySecondFactorAuth) {
        ApiRequests.postSecondPasswordQuestion(
                context,
                new SecondPwdQuestionCallback(
                        context,
                        loginId,
                        password,
                        accountId,
                        allowBiometric2FAEntry,
                        blockedBySecondFactorAuth
                ),
                accountId,
                SettingHelper.getLanguage()
        );
    }

    public static void resetGameServer() {
        setGameServer(false);
    }

    public static void resetLoginPromptMessage() {
        setLoginPromptMessage(null);
    }

    /**
     * Copies the entries into the held list and rebuilds the global code list. Codes are compared
     * case-insensitively, so codes HKEX, US and sh-a give a global list of just US.
     */
    public static void setExchangeList(List<HashMap<String, String>> exchangeList) {
        LoginResultHandler.exchangeList.clear();
        LoginResultHandler.exchangeList.addAll(exchangeList);

        globalExchangeCodeList.clear();
        if (!LoginResultHandler.exchangeList.isEmpty()) {
            for (int i = 0; i < LoginResultHandler.exchangeList.size(); i++) {
                String exchangeCode = LoginResultHandler.exchangeList.get(i).get("exchangeCode");
                if (!TextUtils.isEmpty(exchangeCode)
                        && !exchangeCode.equalsIgnoreCase("HKEX")
                        && !exchangeCode.equalsIgnoreCase("PRE-IPO")
                        && !exchangeCode.equalsIgnoreCase("SH-A")
                        && !exchangeCode.equalsIgnoreCase("SZ-A")
                ) {
                    globalExchangeCodeList.add(exchangeCode);
                }
            }
        }
    }

    public static void setGameServer(boolean isGameServer) {
        gameServer = isGameServer;
    }

    public static void setLoginPromptMessage(String loginPromptMessage) {
        LoginResultHandler.loginPromptMessage = loginPromptMessage;
    }

    /**
     * A null value is ignored, so an existing entry is kept rather than removed; an empty string
     * is stored as given.
     */
    public static void setValue(String key, String value) {
        if (sessionValues == null) {
            sessionValues = new HashMap<>();
        }

        if (value != null) {
            sessionValues.put(key, value);
        }
    }
}
