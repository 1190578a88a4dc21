/*
 * Keeps the login session state in static fields and drives the steps after a trade login response
 * arrives. The static fields are a string key/value map, the exchange list, a list of exchange
 * codes derived from it, the second password, a game-server flag and a prompt message. contLogin
 * takes the parsed login result. On success it stores values and then calls verifyLogin, which
 * works out the passkey and biometric prompt flags and either shows the change-password dialog or
 * calls LoginManager.verifyUser. On failure it dismisses loading, shows an error and re-enables
 * login. requestBSSecondPwdQuestion starts the earlier second-password step, which
 * SecondPwdQuestionCallback handles.
 */
package com.dorravio.android.talrotia.login.util;

import android.content.Context;
import android.text.TextUtils;

import login.LoginManager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.utils.LoginErrorCode;

import app.api.request.GeneralApiRequests;
import app.passkey2.PasskeyFacade;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import login2.LoginOrLogoutInterface;

import app.core.AppFacade;
import app.core.JsonParser2;

import app.serverconfig.ServerConfig;

public class LoginUtil {
    /**
     * Stays null until setValue or a successful contLogin creates it; getValue returns "" both
     * when the map is null and when the key is absent.
     */
    public static HashMap<String,String> values;
    /**
     * Holds the answer typed into the second-password dialog, stored via saveSecPwd; it starts as
     * "".
     */
    public static String secondPw = "";
    /**
     * Final, so setExchangeList refills it in place and any list returned by getExchangeList sees
     * later updates.
     */
    public static final ArrayList<HashMap<String,String>> exchangeList = new ArrayList<>();
    /**
     * Derived only by setExchangeList from exchangeList, and rebuilt each time that list is
     * replaced.
     */
    public static final ArrayList<String> globalExchangeCodeList = new ArrayList<>();
    public static boolean gameServer;
    public static String loginPromptMessage;

    public static void dismissLoadingDialog(){
        dismissLoading();
    }
    public static void handleLoading(Context context, LoginErrorCode errorCode){
        showNetworkError(context,errorCode);
    }

    public static void saveSecPwd(String it) {
        setSecondPw(it);
    }


    /**
     * Both prompt flags are computed before the branch so either path receives them. The session
     * id is read from values, so contLogin must store "sessionId" first; without it an empty
     * string is passed.
     */
    public static void verifyLogin(Context context, String username, String password, String jsonValue, LoginRequest loginRequest, boolean isVerify){
        boolean displayPasskey = shouldShowPasskeyPrompt(context, username, ServerConfig.isAllowPasskey(), loginRequest, isVerify);
        boolean displayBiometric = shouldShowBiometricPrompt(context, username, ServerConfig.isAllowBiometric2FA(), loginRequest, isVerify);

        String sessionId = LoginUtil.getSessionID();
        String ipAddress = ServerConfig.getIPAddress();
        int timeout = SettingHelper.timeout;
        if (TradeLoginUtilKT.ChangePasswordHelper.isNeedChangePassword()){
            TradeLoginUtilKT.ChangePasswordHelper.showChangePasswordDialog(context,username,password, jsonValue,sessionId,ipAddress,timeout,displayPasskey, displayBiometric);
        }else{
            LoginManager.verifyUser(context,username,
                    jsonValue,
                    sessionId, ipAddress, timeout, displayPasskey, displayBiometric);
        }

    }


    public static void contLogin(Context context, String username, String password, Map<String,String> results,
                          String jsonValue,
                          LoginRequest loginRequest,
                          boolean isVerify) {
        // A "Y" flag, in any case, stops the flow before any value is stored and re-enables login
        // with argument 1.
        String firstLogin = results.get("firstLogin");
        if (firstLogin != null && firstLogin.equalsIgnoreCase("Y")){
            LoginUtil.dismissLoadingDialog();
            String message = context.getString(R.string.com_talrotia_firstlogin_message_content);
            TradeLoginUtilKT.displayErrorMessage(message);
            LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 1);
            return;
        }
        String returnCode = results.get("returnCode");
        String errorCode = results.get("errorCode");
        String errorMessage = results.get("errorMessage");
        // Only a non-empty returnCode equal to RTN00000, ignoring case, takes the storing path;
        // null or empty codes go to the error branch.
        if (!TextUtils.isEmpty(returnCode) && returnCode.equalsIgnoreCase("RTN00000")) {
            if (values ==null) values = new HashMap<>();
            setValue("language", "B");
            setValue("sessionId", results.get("sessionId"));
            setValue("clientName", results.get("clientName"));
            String accountId = results.get("accountId");
            setValue("accountId", accountId);
            AppFacade.setAccountId(accountId);
            String iqLogin = results.get("iqLogin");
            setValue("iqLogin", iqLogin);
            // The iqLogin value is preferred and username is the fallback; the result is passed as
            // the jsonValue argument of verifyLogin, while the prompt checks still use username.
            String inputId = TextUtils.isEmpty(iqLogin)? username : iqLogin;
            setValue("iqPwd", results.get("iqPwd"));
            String tradeDate = results.get("tradeDate");
            if (!TextUtils.isEmpty(tradeDate)) {
                // A non-empty tradeDate is expected to have at least 8 characters, and only its
                // first 8 are kept.
                setValue("tradeDate", tradeDate.substring(0, 8));
            }
            setValue("goodTillDates", results.get("goodTillDates"));
            String notification = results.get("notification");
            if (!TextUtils.isEmpty(notification)) {
                // The notification JSON keys Q, PF, FF and X map to PUSH_ENABLE_* entries; a
                // missing key yields null, which setValue skips, so an earlier value stays.
                Map<String,String> result = JsonParser2.getJSONData(notification);
                setValue("PUSH_ENABLE_Q", result.get("Q"));
                setValue("PUSH_ENABLE_PF", result.get("PF"));
                setValue("PUSH_ENABLE_FF", result.get("FF"));
                setValue("PUSH_ENABLE_X", result.get("X"));
            }
            String exchange = results.get("exchangeList");
            // When the response has no exchangeList key, the previous exchange lists are left
            // untouched.
            if (exchange != null) {
                setExchangeList(JsonParser2.getExchangeList(exchange));
            }
            // login prompt message
            String loginPmptMsg = results.get("loginPmptMsg");
            // urlDecode already returns "" on failure, which also leaves isShowLoginPromptMessage
            // false, the same as the null set in the other branches.
            if (!TextUtils.isEmpty(loginPmptMsg)) {
                try {
                    setLoginPromptMessage(urlDecode(loginPmptMsg));
                } catch (Exception e) {
                    setLoginPromptMessage(null);
                }
            } else {
                setLoginPromptMessage(null);
            }
            String uiCtrlTyp = results.get("uiCtrlType"); // 1=game, others=normal
            setGameServer(!TextUtils.isEmpty(uiCtrlTyp)
                    && uiCtrlTyp.equalsIgnoreCase("1"));
            verifyLogin(context,username,password,inputId,loginRequest, isVerify);
        } else {
            if (!TextUtils.isEmpty(errorCode)) {
                // The mapped message is used only for the comparison below. If it equals the
                // RTN_UNKNOWN text, the gateway mapping plus jsonValue is shown. Otherwise the
                // server's errorMessage is shown, or the gateway mapping when that message is
                // empty.
                String displayErrorMessageFromHashMap = TradeLoginUtilKT.getDisplayErrorMessageFromHashMap(context,
                        results,context.getString(R.string.RTN00001),jsonValue);
                if (displayErrorMessageFromHashMap.equals(context.getString(R.string.RTN_UNKNOWN))) {
                    errorMessage = TalroTiaGatewayReturnCodeMapping.getString(context,errorCode) +jsonValue;
                }else if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = TalroTiaGatewayReturnCodeMapping.getString(context,errorCode);
                }
                LoginUtil.dismissLoadingDialog();
                TradeLoginUtilKT.displayErrorMessage(errorMessage);
                LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 1);
            } else {
                // With no errorCode, the whole message choice is left to
                // displayErrorMessageWithErrorMapping.
                LoginUtil.dismissLoadingDialog();
                TradeLoginUtilKT.displayErrorMessageWithErrorMapping(context,results,context.getString(R.string.RTN00001),jsonValue);
                LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 1);
            }
        }

    }
    /**
     * Decodes as UTF-8, so "%20" and "+" both become a space; any exception, such as a malformed
     * "%" escape, gives "".
     */
    public static String urlDecode(String encodeString) {
        try {
            return URLDecoder.decode(encodeString, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
 
    /**
     * Reduces to biometricToTradeLogin && (isVerify || fromBiometric). For example, a password
     * login with isVerify false returns false even when registration would be prompted.
     */
    public static boolean shouldShowBiometricPrompt(Context context, String inputId, boolean isAllowBiometric, LoginRequest loginRequest, boolean isVerify) {
        boolean fromBiometric = loginRequest == LoginRequest.BiometricLogin;
        boolean biometricToTradeLogin = isAllowBiometric && BiometricLoginManager.shouldPromptForBiometricAuthenticationRegistration(context, inputId);
        return (isVerify && !fromBiometric && biometricToTradeLogin) || (fromBiometric && biometricToTradeLogin);
    }

    /**
     * Same rule as the biometric check: displayPasskey && (isVerify || isPasskeyLogin).
     */
    public static boolean shouldShowPasskeyPrompt(Context context, String inputId, boolean isAllowPasskey, LoginRequest loginRequest, boolean isVerify) {
        boolean isPasskeyLogin = loginRequest == LoginRequest.PasskeyLogin;
        boolean displayPasskey = isAllowPasskey && PasskeyFacade.shouldPromptForPasskeyAuthenticationRegistration(context, inputId);
        return (isVerify && !isPasskeyLogin && displayPasskey) || (isPasskeyLogin && displayPasskey);
    }


    public static void dismissLoading() {
        StockViewHelper.dismissLoadingDialog();
    }

    public static void showNetworkError(Context displayText, LoginErrorCode errorCode) {
        // The shown text is the net_error string followed by the error code, and the trailing
        // argument is 0.
        TradeLoginUtilKT.returnShowError(displayText, displayText.getString(R.string.com_talrotia_net_error) + errorCode.getCode(), 0);
    }

    public static List<HashMap<String,String>> getExchangeList() {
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

    /**
     * Never returns null; the empty string covers both an unset key and an unset map.
     */
    public static String getSessionID() {
        String value = getValue("sessionId");
        return value == null ? "" : value;
    }
    public static String getTradeAPIVersion(){
        return "2.9";
    }
    /**
     * A stored value can't be null through setValue, since it skips nulls, but anything put
     * directly into the public map is returned as is.
     */
    public static String getValue(String keyValue) {
        if (values == null) {
            return "";
        } else if (!values.containsKey(keyValue)) {
            return "";
        } else {
            return values.get(keyValue);
        }
    }

    public static void setSecondPw(String value) {
        secondPw = value;
    }

    public static boolean isGameServer() {
        return gameServer;
    }

    public static boolean isShowLoginPromptMessage() {
        return !TextUtils.isEmpty(getLoginPromptMessage());
    }

    /**
     * Posts the question request with the account code and the current language. The callback
     * keeps every login argument so the gateway login can resume once the question is answered or
     * not needed.
     */
    public static void requestBSSecondPwdQuestion(Context context,
                                           String username,
                                           String password,
                                           String accountCode,
                                           LoginRequest loginRequest,
                                           boolean isVerify) {
        String language = SettingHelper.getLanguage();
        GeneralApiRequests.postSecondPasswordQuestion(context,
                new SecondPwdQuestionCallback(context,username,password,accountCode,loginRequest,isVerify),
                accountCode,language);
    }

    public static void resetGameServer() {
        setGameServer(false);
    }

    public static void resetLoginPromptMessage() {
        setLoginPromptMessage(null);
    }

    /**
     * ra must not be null because addAll is called on it. Non-empty codes other than HKEX,
     * PRE-IPO, SH-A and SZ-A, matched in any case, are copied in list order, duplicates kept. For
     * example, [HKEX, US, sh-a, US] gives [US, US].
     */
    public static void setExchangeList( List<HashMap<String,String>> ra) {
        exchangeList.clear();
        exchangeList.addAll(ra);
        globalExchangeCodeList.clear();
        // get global market exchange code list
        if (exchangeList.isEmpty()) {
            return;
        } else {
            for (int i = 0; i < exchangeList.size(); ++i) {
                HashMap<String, String> exc = exchangeList.get(i);
                String exchangeCode = exc.get("exchangeCode");
                if (!TextUtils.isEmpty(exchangeCode) && !exchangeCode.equalsIgnoreCase("HKEX") && !exchangeCode.equalsIgnoreCase("PRE-IPO") && !exchangeCode.equalsIgnoreCase("SH-A") && !exchangeCode.equalsIgnoreCase("SZ-A")) {
                    globalExchangeCodeList.add(exchangeCode);
                }
            }

        }

    }

    public static void setGameServer( boolean isGameServer) {
        gameServer = isGameServer;
    }

    public static void setLoginPromptMessage( String message) {
        loginPromptMessage = message;
    }

    /**
     * A null value is ignored rather than removing the key, so a field missing from a later
     * response keeps its previous value.
     */
    public static void setValue( String keyValue,  String value) {
        if (values == null) values = new HashMap<>();
        if (value != null) {
            values.put(keyValue, value);
        }
    }
}
